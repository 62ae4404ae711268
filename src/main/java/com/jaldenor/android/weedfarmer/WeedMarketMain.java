/*
 * Shows the weed market screen. On creation it picks a layout by display size, then two background
 * tasks fetch XML lists over HTTP: one with no parameters and one keyed by the current nickname.
 * Each task parses its list into rows of string maps and attaches them as a list adapter on the UI
 * thread. Tapping a row in either list marks it selected, records in StateManager whether the
 * choice is a buy or a sell, and clears the other list's selection. When the merchant dialog
 * returns a quantity, onActivityResult uses that recorded type to send a buy or sell request built
 * from the nickname and key in StateManager.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeedMarketMain extends Activity implements View.OnClickListener {
		/**
		 * Layout resource chosen in onCreate. A value of 0 means the display matched no supported
		 * size, and onResume checks it because mStateManager is then never created.
		 */
		private int RunLayout = 0;

		/**
		 * Display size in pixels, read once in onCreate; height also decides whether the
		 * background image is cropped.
		 */
		private int width, height;
		/**
		 * Both list views are looked up in setContentViewMain before the loaders start, and each
		 * loader's row click handler reaches into the other list's adapter.
		 */
		ListView weedBuyList = null;
		ListView weedSellList = null;
		/**
		 * Called from the loaders' worker threads to turn PotencyLevel and BaseBudType text into
		 * the image values stored in each row map.
		 */
		ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
		Activity mActivity = this;
		TopInfoBar mTopInfoBar = new TopInfoBar(this); 
		StateManager mStateManager;
		/**
		 * Request code matched in onActivityResult; a result with any other code is ignored.
		 */
		static final int MERCHANT_DIALOG_REQUEST = 99090;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check display size
    	WindowManager w = getWindowManager();
    	Display d = w.getDefaultDisplay();
    	width = d.getWidth();
		  height = d.getHeight();
    		
    		// Layout is chosen by width, then height. For example, 320x480 gets the 480 layout,
    		// 480x854 the 854 layout and 600x1024 the large one, while 480x640 or any width from
    		// 321 to 479 leaves RunLayout at 0.
    		if(width<=320){
    			RunLayout=R.layout.weedmarketmain_480;
    			}
    		if(width==480){
    			if(height==800){
    				RunLayout=R.layout.weedmarketmain_800;
        			}
    			if(height==854){
    				RunLayout=R.layout.weedmarketmain_854;
      			}
    			}
    		if(width>480){
    			RunLayout=R.layout.weedmarketmain_large_rez;
    			}
    		// Unsupported display: shows a blank layout and a non-cancelable dialog whose OK
    		// finishes the activity. Returning here skips creating mStateManager and starting the
    		// loaders.
    		if(RunLayout==0){
    			setContentView(R.layout.blank);
    			displayDialog("This device is not supported.",true);
    			return;
    		}
    		
    	// StateManager must exist before Initializer runs, since the list loaders and URL builders
    	// read the nickname and key from it.
    	mStateManager = new StateManager(this);
    	Initializer();
			}
    
		@Override
    public void onPause() {
    	super.onPause();
    }

		
		@Override
    public void onResume() {
    	super.onResume();
    	if (RunLayout == 0) return; // no layout: only the closing dialog shows
    	// Every return to this screen reloads the info bar and clears both stored list selections,
    	// so a buy or sell choice does not carry over from an earlier visit.
    	mTopInfoBar.loadProfileByNickname();
    	mStateManager.setCurrentBuyWeedlistSelectedPosNum(-1);
      mStateManager.setCurrentSellWeedlistSelectedPosNum(-1);
    } 
   
    private void Initializer() {
        setContentViewMain(RunLayout);
    	
        //special case for 800 high screens: crop the background image to 480x800
  	  if(height==800){
  		  // Decodes the whole raw background image and keeps its top-left 480x800 region;
  		  // Bitmap.createBitmap throws IllegalArgumentException if the decoded image is smaller
  		  // than that.
  		  TableLayout mLayout = (TableLayout)findViewById(R.id.MainScreenTable);  	  
  		  Bitmap croppedBitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_weedmarket)), 0, 0, 480, 800); 
  		  Drawable bmd = new BitmapDrawable(croppedBitmap);
  		  mLayout.setBackgroundDrawable(bmd);
  	  }
    }    
       
    /**
     * Order matters: the list views must be found before SynchWeedLists starts the loaders,
     * because their onPostExecute sets adapters on those fields.
     */
    public void setContentViewMain(int LayoutResource){
    	setContentView(LayoutResource);
    	weedBuyList = (ListView) findViewById(R.id.WeedBuyList);
    	weedSellList = (ListView) findViewById(R.id.WeedSellList);
    	SynchWeedLists();
    	setLowerNavOnClickListeners();
    	mTopInfoBar.loadProfileByNickname();
    }
    
    //set onClickListeners for lower nav buttons 
    private void setLowerNavOnClickListeners(){	
    	// Every button here routes to onClick. Each id must exist in every layout RunLayout can
    	// name, or findViewById returns null and setOnClickListener throws.
    	Button btnReturnToStreet = (Button)findViewById(R.id.ReturnToStreetButton);
    	btnReturnToStreet .setOnClickListener(this);    	
    	Button btnNBMyFarm = (Button)findViewById(R.id.NBMyFarmButton);
    	btnNBMyFarm.setOnClickListener(this);
    	Button btnNBWeedMarket = (Button)findViewById(R.id.NBWeedMarketButton);
    	btnNBWeedMarket.setOnClickListener(this);	
    	Button btnNBGrowStore = (Button)findViewById(R.id.NBGrowStoreButton);
    	btnNBGrowStore.setOnClickListener(this);	
    	Button btnNBSeedExchange = (Button)findViewById(R.id.NBSeedExchangeButton);
    	btnNBSeedExchange.setOnClickListener(this);	
    	Button btnNBGrowClub = (Button)findViewById(R.id.NBGrowClubButton);
    	btnNBGrowClub.setOnClickListener(this);	
    	Button btnNBRealEstateOffice = (Button)findViewById(R.id.NBRealEstateOfficeButton);
    	btnNBRealEstateOffice.setOnClickListener(this);		
    }   
    
    //handles onCLickListener  events and selects Activity for loading. 
    public void onClick(View v) {		
  		// Each screen button starts its activity and then finishes this one, so it leaves the back
  		// stack. The weed market button restarts this same screen, which fetches both lists again,
  		// and the street button only finishes.
  		switch (v.getId()){
    		case R.id.NBMyFarmButton:
    			Intent myIntent1 = new Intent(this, MyFarmMain.class );
  	  		startActivity(myIntent1);
  	  		finish();
  	  		break;
    		case R.id.NBWeedMarketButton:  	  		
  				Intent myIntent2 = new Intent(this, WeedMarketMain.class);
  	  		startActivity(myIntent2);
  	  		finish();
  	  		break;			
    		case R.id.NBGrowClubButton:
  				Intent myIntent3 = new Intent(this, GrowClubMain.class);
  	  		startActivity(myIntent3);
  	  		finish();
  	  		break;	
    		case R.id.NBSeedExchangeButton:
    			Intent myIntent4 = new Intent(this, SeedExchangeMain.class);
  	  		startActivity(myIntent4);
  	  		finish();
  	  		break;			
    		case R.id.NBRealEstateOfficeButton:
    			Intent myIntent5 = new Intent(this, RealestateMain.class);
  	  		startActivity(myIntent5);
  	  		finish();
  	  		break;	
    		case R.id.NBGrowStoreButton:
    			Intent myIntent6 = new Intent(this, GrowStoreMain.class);
  	  		startActivity(myIntent6);
  	  		finish();
  	  		break;
    		case R.id.ReturnToStreetButton:
    			finish();
  	  		break;
    		default:
    			break;
    		}
			}
	
	  //display dialog box
	  private void displayDialog(String message, boolean endFlag) {
	  		// With endFlag true, OK closes the activity; with false, OK only dismisses the dialog.
	  		// Both are non-cancelable, so back does not dismiss them.
	  		final boolean endClose = endFlag;
	  	 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	 			  	 			if (endClose) {
  						builder.setMessage(message)
  				       .setCancelable(false)
  				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
  							public void onClick(DialogInterface dialog, int id) {
  								WeedMarketMain.this.finish();
  				        	}
  				    	});
  	 				}
  			else {
  						builder.setMessage(message)
  						.setCancelable(false)
  						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
  							public void onClick(DialogInterface dialog, int id) {
  								}
  							});
  							}
  	 			AlertDialog alert = builder.create();
  	 			alert.show();
  	  	}
	  
	  /**
	   * Downloads and parses the list with no parameters on a worker thread, builds its adapter
	   * there and attaches it on the UI thread in onPostExecute. Each instance keeps its own parse
	   * state, and an AsyncTask can be executed only once, so a new one is created per request.
	   */
	  private class XMLWeedBuyListLoader extends AsyncTask<URL, String, String> {
	  	 /**
	  	  * Rows collected so far. map is the row being filled, and mapfield holds the number of
	  	  * the last field tag matched, which decides when the row is saved.
	  	  */
	  	 ArrayList<HashMap<String, String>>   mylist = new ArrayList<HashMap<String, String>>();  
		   HashMap<String, String> map = new HashMap<String, String>();
		   int mapfield =0;
		   String strWeedImageResourceID="";
  	   String strQualityStarImageResourceID="";
  	   WeedInventoryAdapter buyweedadapter;
  	 
		 @Override
		 protected String doInBackground(URL... params) {
  	  	try {
  	  		URL url = params[0];
  	  		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
  		 		XmlPullParser parser = parserCreator.newPullParser();
  		 		// A null encoding lets the parser detect the encoding from the stream.
  		 		parser.setInput( url.openStream(), null);
  		 		int parserEvent = parser.getEventType();
  		 		publishProgress("Parsing...");
  		  		while(parserEvent != XmlPullParser.END_DOCUMENT){
  		  			switch(parserEvent){
  		  				case XmlPullParser.START_TAG:
  		  					String tag = parser.getName();
  		  					if (tag.equals("VarietyID")) {
  		  						// Each field is read by stepping once to the next event and taking
  		  						// its text, so the value must be the tag's immediate text content.
  		  						parser.next();
  		  						Log.e("XMLList", "VarietyID = " + parser.getText());
  		  						map.put("VarietyID",parser.getText());
  		  						mapfield=1;
  		  					}
  		  					if (tag.equals("VarietyName")) {
  		  						parser.next();
  		  						Log.e("XMLList", "VarietyName = " + parser.getText());
  		  						map.put("VarietyName",parser.getText());			
  		  						mapfield=2;
  		  					}
  		  					if (tag.equals("DifficultyLevel")) {
 		  						parser.next();
 		  						Log.e("XMLList", "DifficultyLevel = " + parser.getText());		  	  			
 		  						// Difficulty is stored with an L prefix, so 3 becomes L3.
 		  						map.put("DifficultyLevel","L"+parser.getText());		
 		  						mapfield=3;
  		  					}
  		  					if (tag.equals("PotencyLevel")) {
		 		  						parser.next();
		 		  						Log.e("XMLList", "PotencyLevel = " + parser.getText());
		 		  						strQualityStarImageResourceID = mImageSwitchBox.QualityStarImageSwitchBox(parser.getText());
		 		  						map.put("QualityStarImage",strQualityStarImageResourceID);		
		 		  						mapfield=4;
  		  					}
  		  					if (tag.equals("WeedSellPrice")) {
		  		  						parser.next();
		  		  						Log.e("XMLList", "WeedSellPrice = " + parser.getText());
		  		  						map.put("WeedSellPrice",parser.getText());
  		  							map.put("Available","UNLIMITED");	// buy list items have no stock limit
		  		  						mapfield=5;
		  		  			}	
  		  					if (tag.equals("BaseBudType")) {
					  						parser.next();
					  						Log.e("XMLList", "BaseBudType = " + parser.getText());
					  						strWeedImageResourceID = mImageSwitchBox.BudImageSwitchBox(parser.getText());
					  						map.put("WeedImage",strWeedImageResourceID);	
					  						mapfield=6;
				  	  			}	
  		  				// Matched tags fall through into default, which only breaks.
  		  				default:
  		  					break;
  		  		}
  		  		parserEvent = parser.next();	  			
  		  			// A row is saved only when BaseBudType was the last tag matched, since it sets
  		  			// mapfield to 6. Every other field must therefore come before BaseBudType
  		  			// inside an item, or it lands in the next row. Example: VarietyID,
  		  			// VarietyName, DifficultyLevel, PotencyLevel, WeedSellPrice, BaseBudType gives
  		  			// 1 through 6 and saves one row.
  		  			if(mapfield == 6){
  		  				mylist.add(map);
  		  				map =new HashMap<String, String>(); 
  	  	 		  		mapfield=0;
  		  				}
  		  	}
  				}
  				catch (Exception e) {
  			    // Any network or parse failure returns before the adapter is built, so
  			    // onPostExecute passes a null adapter and the list shows no rows.
  			    Log.e("Net", "Failed in parsing XML", e); 
  			    return ("Finished with failure.");	
  			}
  				String[] fieldData = {"VarietyID", "WeedImage", "VarietyName","DifficultyLevel","WeedSellPrice","Available","QualityStarImage"};
  				mStateManager.setCurrentWeedDialogType("MERCHANT");	 
  				// The adapter is only built here, with the row keys and view ids; it is attached
  				// in onPostExecute because views may only be touched on the UI thread.
  				buyweedadapter = new WeedInventoryAdapter(mActivity,WeedMarketMain.this,
  						mylist,R.layout.weedinventory_row, fieldData,
  								new int[] { R.id.WeedImage, R.id.Variety_Name_Cell, R.id.DiffLevel_Cell, R.id.Price_Amount_Cell, R.id.Available_Amount_Cell, R.id.QualityRatingImage});  
  				return ("Done...");
  		 }
  	
		 @Override
		 protected void onCancelled() {
		    Log.e("Net", "Async task Cancelled");	
		 }
  	
		 @Override
		 protected void onPostExecute( String result ) {
				// The traffic monitor is set to green in onPreExecute and to black here.
				// onPostExecute runs whether doInBackground succeeded or failed, but not after
				// cancellation, where only onCancelled logs.
				mTopInfoBar.UpdateTrafficMonitor("black");			
  	  	//assign ListAdapter once we are in UI thread	 		 	
			 weedBuyList.setAdapter(buyweedadapter);
			 //add onclick handler for weedinventory
			 weedBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	 
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Marks this row and records BUY for onActivityResult. It then clears the
					// other list's stored and displayed selection, so only one list has a
					// selection at a time. The other adapter is still null if its loader has not
					// finished.
					buyweedadapter.setSelectedPosition(position);
					mStateManager.setCurrentWeedDialogMerchantType("BUY");
	  	  		mStateManager.setCurrentSellWeedlistSelectedPosNum(-1);
	  	  		WeedInventoryAdapter sellAdapter = (WeedInventoryAdapter)weedSellList.getAdapter();
	  	  		if (sellAdapter != null) {
	  	  			sellAdapter.setSelectedPosition(-1);
	  	  		}
		}
		 }); 
  				} 

		 @Override
		 protected void onPreExecute() {
			 mTopInfoBar.UpdateTrafficMonitor("green");
		 }
		 
		 @Override
		 protected void onProgressUpdate(String... values) {
			 super.onProgressUpdate(values);
		 }
	 }	   
	  
	  
	  
	  /**
	   * Same parsing scheme as the first loader, with seven fields: QuantityOz gives the available
	   * amount, and either PotencyLevel or FinalPotencyLevel gives the star image. BuyItem and
	   * SellItem also use it, so their replies are parsed as rows for this list.
	   */
	  private class XMLWeedSellListLoader extends AsyncTask<URL, String, String> {
	  	 ArrayList<HashMap<String, String>>   mylist = new ArrayList<HashMap<String, String>>();  
		   HashMap<String, String> map = new HashMap<String, String>();
		   int mapfield =0;
		   String strWeedImageResourceID="";
  	   String strQualityStarImageResourceID="";
  	   WeedInventoryAdapter sellweedadapter;
		 @Override
		 protected String doInBackground(URL... params) {
  	  	try {
  	  		URL url = params[0];
  	  		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
  		 		XmlPullParser parser = parserCreator.newPullParser();
  		 		parser.setInput( url.openStream(), null);
  		 		int parserEvent = parser.getEventType();
  		 		publishProgress("Parsing...");
  		  		while(parserEvent != XmlPullParser.END_DOCUMENT){
  		  			switch(parserEvent){
  		  				case XmlPullParser.START_TAG:
  		  					String tag = parser.getName();
  		  					if (tag.equals("VarietyID")) {
  		  						parser.next();
  		  						Log.e("XMLList", "VarietyID = " + parser.getText());
  		  						map.put("VarietyID",parser.getText());
  		  						mapfield=1;	}
  		  					if (tag.equals("VarietyName")) {
  		  						parser.next();
  		  						Log.e("XMLList", "VarietyName = " + parser.getText());
  		  						map.put("VarietyName",parser.getText());			
  		  						mapfield=2;	}
  		  					if (tag.equals("QuantityOz")) {
 		  						parser.next();
 		  						Log.e("XMLList", "QuantityOz = " + parser.getText());
 		  						// Quantity gets an /oz suffix, so 12 becomes 12/oz.
 		  						map.put("Available",parser.getText()+"/oz");			
 		  						mapfield=3;	}
  		  					if (tag.equals("DifficultyLevel")) {
		 		  						parser.next();
		 		  						Log.e("XMLList", "DifficultyLevel = " + parser.getText());		  	  			
		 		  						map.put("DifficultyLevel","L"+parser.getText());		
		 		  						mapfield=4;	}	
  						  				if (tag.equals("PotencyLevel")|| tag.equals("FinalPotencyLevel")) {
		 		  						parser.next();
		 		  						Log.e("XMLList", "PotencyLevel = " + parser.getText());
		 		  						strQualityStarImageResourceID = mImageSwitchBox.QualityStarImageSwitchBox(parser.getText());
		 		  						map.put("QualityStarImage",strQualityStarImageResourceID);		
		 		  						mapfield=5;	}
  		  					if (tag.equals("WeedSellPrice")) {
		  		  						parser.next();
		  		  						Log.e("XMLList", "WeedSellPrice = " + parser.getText());
		  		  						map.put("WeedSellPrice",parser.getText());
		  		  						mapfield=6;	}	
  		  					if (tag.equals("BaseBudType")) {
					  						parser.next();
					  						Log.e("XMLList", "BaseBudType = " + parser.getText());
					  						strWeedImageResourceID = mImageSwitchBox.BudImageSwitchBox(parser.getText());
					  						map.put("WeedImage",strWeedImageResourceID);	
					  						mapfield=7;	}	
  		  				default:
  		  					break;
  		  		}
  		  		parserEvent = parser.next();	  			
  		  			// A row is saved only when BaseBudType, number 7, was the last tag matched, so
  		  			// it must close each item here as well.
  		  			if(mapfield == 7){
  		  				mylist.add(map);
  		  				map =new HashMap<String, String>(); 
  	  	 		  		mapfield=0;
  		  				}
  		  	}
  				}
  				catch (Exception e) {
  			    // On failure the adapter stays null, and onPostExecute passes it to the list,
  			    // which then shows no rows.
  			    Log.e("Net", "Failed in parsing XML", e); 
  			    return ("Finished with failure.");	
  			}
  				String[] fieldData = {"VarietyID", "WeedImage", "VarietyName","DifficultyLevel","WeedSellPrice","Available","QualityStarImage"};
  				mStateManager.setCurrentWeedDialogType("MERCHANT");	 
  				sellweedadapter = new WeedInventoryAdapter(mActivity, WeedMarketMain.this,
  						mylist,R.layout.weedinventory_row, fieldData,
  								new int[] { R.id.WeedImage, R.id.Variety_Name_Cell, R.id.DiffLevel_Cell, R.id.Price_Amount_Cell, R.id.Available_Amount_Cell, R.id.QualityRatingImage});  
  				return ("Done...");
  		 }
  	
		 @Override
		 protected void onCancelled() {
		    Log.e("Net", "Async task Cancelled");	
		 }
  	
		 @Override
		 protected void onPostExecute( String result ) {
				mTopInfoBar.UpdateTrafficMonitor("black");			
  	  	//assign ListAdapter once we are in UI thread	 		 	
			 weedSellList.setAdapter(sellweedadapter);
			 //add onclick handler for weedinventory
			 weedSellList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	 
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Records SELL and clears the first list's selection, mirroring the
						// handler in the other loader.
						sellweedadapter.setSelectedPosition(position);
  	  	  	mStateManager.setCurrentWeedDialogMerchantType("SELL");
  	  	  	mStateManager.setCurrentBuyWeedlistSelectedPosNum(-1);
  	  	  	WeedInventoryAdapter buyAdapter = (WeedInventoryAdapter)weedBuyList.getAdapter();
  	  	  	if (buyAdapter != null) {
  	  	  		buyAdapter.setSelectedPosition(-1);
  	  	  	}
		}
		 }); 
  				} 

		 @Override
		 protected void onPreExecute() {
			 mTopInfoBar.UpdateTrafficMonitor("green");
		 }
		 
		 @Override
		 protected void onProgressUpdate(String... values) {
			 super.onProgressUpdate(values);
		 }
	 }	 
	 
		/**
		 * Starts both loaders; they run independently and may finish in either order. A malformed
		 * URL only shows a toast and leaves that list without an adapter.
		 */
		private void SynchWeedLists(){	
			String WeedBuyURLString=BuildGetBuyWeedURL();
			String WeedSellURLString=BuildGetSellWeedURL();
			   try {
			    	new XMLWeedBuyListLoader().execute(new URL(WeedBuyURLString));
			 		    					}
			    	catch (MalformedURLException e) {
			    		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			    	} 
		
			   try {
			    	new XMLWeedSellListLoader().execute(new URL(WeedSellURLString));
					}
			    	catch (MalformedURLException e) {
			    		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			    	} 	
				}	
		
		/**
		 * Only the nickname goes through Uri.encode, so a name with spaces or ampersands still
		 * forms one query value.
		 */
		private String BuildGetSellWeedURL(){
			String strNickname = mStateManager.getCurrentNickname();
			String URLBase="http://www.market-service.example/profileservices/WS_GetWeedInventoryByNickname.aspx?nickname=";
				     URLBase =URLBase+Uri.encode(strNickname);
				return URLBase;
				} 	
		
		private String BuildGetBuyWeedURL(){
			String URLBase="http://www.market-service.example/WS_GetWeedBuyList.aspx";
				return URLBase;
				} 
		
		private void BuyItem(String stritemID,String straAmount,String strPrice){
			String BuyItemURLString=BuildBuyItemURL(stritemID,straAmount,strPrice);
			   try {
			    	// The reply to this request is parsed by a new XMLWeedSellListLoader, which
			    	// replaces the adapter of weedSellList with whatever item rows the reply
			    	// contains.
			    	new XMLWeedSellListLoader().execute(new URL(BuyItemURLString));
					}
			    	catch (MalformedURLException e) {
			    		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			    	} 	
			   	}	
		
		/**
		 * Query order is key, nickname, the fixed item type WEED, item id, amount and total price.
		 * Only the nickname is encoded; the rest are appended as given.
		 */
		private String BuildBuyItemURL(String stritemID,String strAmount,String strPrice){
			
			String URLBase="http://www.market-service.example/merchantservices/WS_BuyItemByNickname.aspx?";
			String strNickname = mStateManager.getCurrentNickname();
			String strWFKey = mStateManager.getWFKey();
				   URLBase = URLBase+"wfkey="+strWFKey;
				   URLBase = URLBase+"&nickname="+Uri.encode(strNickname);
				   URLBase = URLBase+"&itemtype="+"WEED";
				   URLBase = URLBase+"&itemid="+stritemID;
				   URLBase = URLBase+"&amount="+strAmount;
				   URLBase = URLBase+"&price="+strPrice;	
				return URLBase;
				} 
		
		private void SellItem(String stritemID,String straAmount,String strPrice){
			String SellItemURLString=BuildSellItemURL(stritemID,straAmount,strPrice);
			   try {
			    	// As in BuyItem, the reply is parsed and shown in weedSellList.
			    	new XMLWeedSellListLoader().execute(new URL(SellItemURLString));
					}
			    	catch (MalformedURLException e) {
			    		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			    	} 
			   }	
		
		private String BuildSellItemURL(String stritemID,String strAmount,String strPrice){
			
			// Same query layout as BuildBuyItemURL, sent to the sell endpoint.
			String URLBase="http://www.market-service.example/merchantservices/WS_SellItemByNickname.aspx?";
			String strNickname = mStateManager.getCurrentNickname();
			String strWFKey = mStateManager.getWFKey();
				   URLBase = URLBase+"wfkey="+strWFKey;
				   URLBase = URLBase+"&nickname="+Uri.encode(strNickname);
				   URLBase = URLBase+"&itemtype="+"WEED";
				   URLBase = URLBase+"&itemid="+stritemID;
				   URLBase = URLBase+"&amount="+strAmount;
				   URLBase = URLBase+"&price="+strPrice;	
				return URLBase;
				} 
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		    super.onActivityResult(requestCode, resultCode, intent);
		    // A dialog closed with back returns no data
		    if (intent == null || intent.getExtras() == null) {
		    	return;
		    }
		    Bundle extras  = intent.getExtras();
		    
		    switch (requestCode)
			 {
		    case MERCHANT_DIALOG_REQUEST:
		    	// Expects VarietyID, ReturnValue and UnitPrice strings. parseInt throws
		    	// NumberFormatException on a missing or non-numeric value, and it is not caught
		    	// here.
		    	String ItemIDString = extras.getString("VarietyID");
		    	String AmountString = extras.getString("ReturnValue");
		    	String UnitPriceString = extras.getString("UnitPrice");
		    	int intUnitPrice = Integer.parseInt(UnitPriceString);
		    	int intAmount = Integer.parseInt(AmountString);
		    	// Total is unit price times amount, so 25 and 4 give 100. The product uses int
		    	// arithmetic and wraps above Integer.MAX_VALUE.
		    	String TotalPriceString = String.valueOf(intUnitPrice*intAmount);
		    	// An amount of 0 or less sends nothing. A merchant type other than BUY or SELL
		    	// also sends nothing but still reloads the info bar.
		    	if(intAmount>0){
		    		if("BUY".equals(mStateManager.getCurrentWeedDialogMerchantType())){ BuyItem(ItemIDString,AmountString,TotalPriceString);};
		    		if("SELL".equals(mStateManager.getCurrentWeedDialogMerchantType())){ SellItem(ItemIDString,AmountString,TotalPriceString);};
		    		// The info bar reload starts right after the request is queued and does not
		    		// wait for that request to finish.
		    		mTopInfoBar.loadProfileByNickname();
		    		}
		    	break;
			 }
		}
}
