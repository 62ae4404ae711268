/*
 * Shows the player's stored weed inventory in a list, picking a layout by screen size and linking
 * buttons to the other game screens. onCreate chooses the layout and then runs Initializer, which
 * calls setContentViewMain; that wires the buttons and starts SynchWeedList. SynchWeedList builds
 * a nickname-based URL and runs XMLWeedInventoryListLoader, which parses the XML off the main
 * thread into a list of maps and builds the adapter. onPostExecute then attaches the adapter to
 * the list.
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

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeedStorageMain extends Activity implements View.OnClickListener {
	
	/**
	 * Zero means no layout matched the screen size, which onCreate uses to show the
	 * unsupported-device dialog and skip Initializer.
	 */
	private int RunLayout = 0;
	private int width;
	private int height;
	ListView WeedInventoryList = null;
	/**
	 * Turns the potency and bud-type text from the XML into the strings stored under
	 * QualityStarImage and WeedImage.
	 */
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();  
	Activity mActivity = this;
	StateManager mStateManager;
	/**
	 * Built during field initialization with this activity; the loader calls it before and after
	 * loading the list.
	 */
	TopInfoBar mTopInfoBar = new TopInfoBar(this);
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	//Size Detect
    	WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		// Raw pixel size of the default display, read once and used for the layout choice and the
		// background check in Initializer.
		width = d.getWidth();
		height = d.getHeight();
		
		//Set Layout by resolution
		if(width <= 320)
		{
			// Widths of 320 and below use the 480 layout, so widths 321 to 479 match no branch and
			// leave RunLayout at 0.
			RunLayout = R.layout.weedstoragemain_480;
		}
		// At width 480 only heights 800 and 854 pick a layout; for example 480x640 leaves
		// RunLayout at 0 and the device is reported unsupported.
		if(width == 480) {
		 // 480 wide: pick the layout by screen height (800 or 854)
		 if (height == 800) {
			 RunLayout = R.layout.weedstoragemain_800;
		 }
		 if (height == 854) {
			 RunLayout = R.layout.weedstoragemain_854;
		 }
		}			
		if(width > 480) 
		{
			RunLayout = R.layout.weedstoragemain_large_rez;
		}
		if(RunLayout == 0) {
		displayDialog("This device is not supported.", true);
		}
		
		// Created before Initializer because setContentViewMain reaches BuildGetWeedInventoryURL,
		// which reads the nickname from this object.
		mStateManager = new StateManager(this);
				
		// no layout for this resolution: only the closing dialog is shown
		if (RunLayout != 0) {
			Initializer();
		}

 
    }
    
    private void Initializer()
    {
        //setup main window
        setContentViewMain(RunLayout);
		// if its custom 800*480 layout, set the background
		if (height == 800) {
			TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
			// Decodes the whole raw image and keeps its top-left 480x800 region;
			// Bitmap.createBitmap throws IllegalArgumentException if the decoded image is smaller
			// than that.
			Bitmap croppedBitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.screen_weedstorage)), 0, 0, 480, 800);
			Drawable bmd = new BitmapDrawable(croppedBitmap);
			mLayout.setBackgroundDrawable(bmd);
		}

    }
    
    /**
     * Sets the view before the findViewById lookups below, which return null without it. The list
     * load starts here, so every call to this method fetches the inventory again.
     */
    public void setContentViewMain(int LayoutResource)
    {
    	setContentView(LayoutResource);
    	
    	//Initialize Weed List
		WeedInventoryList = (ListView) findViewById(R.id.WeedList);
		SynchWeedList();
    	
    	//define back botton
    	Button btnBack = (Button) findViewById(R.id.BackButton);
		btnBack.setOnClickListener(this);
		
    	//define WeedMarket botton
    	Button btnSeedExchange = (Button) findViewById(R.id.WeedMarketButton);
    	btnSeedExchange.setOnClickListener(this);
    	
    	//define StreetButton botton
    	Button btnStreet = (Button) findViewById(R.id.StreetButton);
    	btnStreet.setOnClickListener(this);  	

    	//Set on click listeners for lower nav bar (defined in separate method)
    	setLowerNavOnClickListeners();
    	
    	// Setup top info bar banner
    	mTopInfoBar.loadProfileByNickname();
   	
    }
    
    private void setLowerNavOnClickListeners() {
    	//MyFarm
    	Button btnNBMyFarm = (Button) findViewById(R.id.NBMyFarmButton);
    	btnNBMyFarm.setOnClickListener(this);
		
    	//WeedMarket
    	Button btnNBWeedMarket = (Button) findViewById(R.id.NBWeedMarketButton);
    	btnNBWeedMarket.setOnClickListener(this);
		
    	//GrowStore
    	Button btnNBGrowStore = (Button) findViewById(R.id.NBGrowStoreButton);
    	btnNBGrowStore.setOnClickListener(this);
		
    	//SeedExchange
    	Button btnNBSeedExchange = (Button) findViewById(R.id.NBSeedExchangeButton);
    	btnNBSeedExchange.setOnClickListener(this);
		
    	//GrowClub
    	Button btnNBGrowClub = (Button) findViewById(R.id.NBGrowClubButton);
    	btnNBGrowClub.setOnClickListener(this);
		
    	//RealEstate
    	Button btnNBRealEstateOffice = (Button) findViewById(R.id.NBRealEstateOfficeButton);
    	btnNBRealEstateOffice.setOnClickListener(this);    	
    }

	/**
	 * Each navigation case starts its target screen and then finishes this one, so this screen
	 * does not stay in the back stack. BackButton and NBMyFarmButton both go to MyFarmMain.
	 */
	public void onClick(View v) {
				
		switch(v.getId())
		{
		case R.id.BackButton:
			Intent myIntent = new Intent(this, MyFarmMain.class);
			startActivity(myIntent);	   			
			finish();
			break;	
	
		// Only finishes, returning to whatever activity lies beneath this one in the task.
		case R.id.StreetButton:
			finish();
			break;
			
		case R.id.NBMyFarmButton:
			Intent goMyFarm = new Intent(this, MyFarmMain.class);
			startActivity(goMyFarm);	   			
			finish();
			break;			
		case R.id.NBWeedMarketButton:
			Intent goWeedMarket = new Intent(this, WeedMarketMain.class);
			startActivity(goWeedMarket);	   			
			finish();
			break;			
		case R.id.NBGrowClubButton:
			Intent goGrowClub = new Intent(this, GrowClubMain.class);
			startActivity(goGrowClub);	   			
			finish();
			break;			
		case R.id.NBSeedExchangeButton:
			Intent goSeedExchange = new Intent(this, SeedExchangeMain.class);
			startActivity(goSeedExchange);	   			
			finish();
			break;			
		case R.id.NBRealEstateOfficeButton:
			Intent goRealestate = new Intent(this, RealestateMain.class);
			startActivity(goRealestate);	   			
			finish();
			break;			
		case R.id.NBGrowStoreButton:
			Intent goGrowStore = new Intent(this, GrowStoreMain.class);
			startActivity(goGrowStore);	   			
			finish();
			break;			
			
			
		case R.id.WeedMarketButton:
			Intent grtWeedMarket = new Intent(this, WeedMarketMain.class);
			startActivity(grtWeedMarket);	   			
			finish();
			break;
			
		}
		
	}
	
    /**
     * With endFlag true the OK button finishes the activity; with false it just closes the dialog.
     * setCancelable(false) stops the back key from dismissing it in both cases.
     */
    private void displayDialog (String message, final boolean endFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (endFlag) {
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                WeedStorageMain.this.finish();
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
     * URL in, String progress messages, String result. Parsing and adapter building run in
     * doInBackground; the adapter is attached in onPostExecute.
     */
    private class XMLWeedInventoryListLoader extends AsyncTask<URL, String, String> {
		/**
		 * Holds one map per finished inventory record; map collects the fields of the record being
		 * read.
		 */
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();	
		HashMap<String, String> map = new HashMap<String, String>();   

		WeedInventoryAdapter weedinventoryadapter;	
		/**
		 * Code of the last field read; only 7 (BaseBudType) closes a record.
		 */
		int mapfield = 0;
		String strWeedImageResourceID ="";
		String strQualityStarImageResourceID ="";
    

		protected String doInBackground(URL... params) {
			 try {
			 URL url = params[0];

			 XmlPullParserFactory parserCreator;

			 parserCreator = XmlPullParserFactory.newInstance();

			 XmlPullParser parser = parserCreator.newPullParser();

			// feed the XML stream to the parser
			parser.setInput(url.openStream(), null); 
			// Build Layered Arraylist
			publishProgress("Parsing...");
			int parserEvent = parser.getEventType();
			// Each START_TAG whose name matches a known field is followed by one parser.next(),
			// which reads the following text event as the field value. A repeated tag in the same
			// record overwrites the earlier value in map.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
			 switch(parserEvent){
			 case XmlPullParser.START_TAG:
			  String tag = parser.getName();
			  if (tag.equals("VarietyID")) {
			 parser.next();//Moves to next event which is the text value of the data field.
			 Log.e("XMLList", "VarietyID = " + parser.getText());
			 map.put("VarietyID", parser.getText());
			 mapfield =1;
			  }			  
			  if (tag.equals("VarietyName")) {
			 parser.next();//Moves to next event which is the text value of the data field.
			 Log.e("XMLList", "VarietyName = " + parser.getText());
			 map.put("VarietyName", parser.getText());	
			 mapfield =2;
			  }	
			  if (tag.equals("QuantityOz")) {
			 parser.next();//Moves to next event which is the text value of the data field.
			 Log.e("XMLList", "QuantityOz = " + parser.getText());
			 // Stored under the key Available with a suffix, so QuantityOz 12 becomes "12/oz".
			 map.put("Available", parser.getText()+"/oz");	
			 mapfield =3;
			  }
			  if (tag.equals("DifficultyLevel")) {
				 parser.next();//Moves to next event which is the text value of the data field.
				 Log.e("XMLList", "DifficultyLevel = " + parser.getText());
				 // Prefixed with L, so DifficultyLevel 3 becomes "L3".
				 map.put("DifficultyLevel", "L"+parser.getText());	
				 mapfield =4;
			  }			 			  
			  // the quality level may come as either PotencyLevel or FinalPotencyLevel
			  if (tag.equals("PotencyLevel") || (tag.equals("FinalPotencyLevel"))) {
				 parser.next();//Moves to next event which is the text value of the data field.
				 Log.e("XMLList", "PotencyLevel = " + parser.getText());
				 strQualityStarImageResourceID = mImageSwitchBox.QualityStarImageSwitchBox(parser.getText());
				 map.put("QualityStarImage", strQualityStarImageResourceID);	
				 mapfield =5;
			  }				  
			  if (tag.equals("WeedSellPrice")) {
				 parser.next();//Moves to next event which is the text value of the data field.
				 Log.e("XMLList", "WeedSellPrice = " + parser.getText());
				 map.put("WeedSellPrice", parser.getText());	
				 mapfield =6;
			  }				  
			  if (tag.equals("BaseBudType")) {
				 parser.next();//Moves to next event which is the text value of the data field.
				 Log.e("XMLList", "BaseBudType = " + parser.getText());
				 strWeedImageResourceID = mImageSwitchBox.BudImageSwitchBox(parser.getText());
				 map.put("WeedImage", strWeedImageResourceID);	
				 mapfield =7;
			  }	
			  break;
			 }
			 // BaseBudType closes a record
			 if (mapfield == 7)
			 {
				 // A record's fields build up in map until BaseBudType is seen, so BaseBudType
				 // must come last in each record. Fields read after the last BaseBudType are never
				 // added to mylist.
				 mylist.add(map);
				 map = new HashMap<String, String>();
				 mapfield = 0;
			 }			 
			 // Advances to the next event after the switch. The text event already consumed by a
			 // field branch is not seen again here.
			 parserEvent = parser.next();
			}
		       }
		       // catch any kind of error and log it!
		       catch(Exception e) {
			Log.e("Net", "Failed in parsing XML", e);
			return "Finished with failure.";
		       }
		        		 
			  // Put the data into a ListAdapter
			  String[] fieldData = new String[] { "VarietyID", "WeedImage","VarietyName",  "DifficultyLevel", "WeedSellPrice", "Available", "QualityStarImage" };			  
			  mStateManager.setCurrentWeedDialogType("INFO");  
		      weedinventoryadapter = new WeedInventoryAdapter(mActivity, WeedStorageMain.this, mylist, 
						R.layout.weedinventory_row, fieldData, new int[] {R.id.WeedImage,
						R.id.Variety_Name_Cell, R.id.DiffLevel_Cell, R.id.Price_Amount_Cell, R.id.Available_Amount_Cell, R.id.QualityRatingImage});
		 
			  return "Done...";
		}

		protected void onCancelled() {
			Log.e("Net", "Async task Cancelled");
		 }
		 @Override
		 protected void onPostExecute(String result) {
			 // Called with "black" when loading ends, matching the "green" set in onPreExecute.
			 mTopInfoBar.UpdateTrafficMonitor("black");
		  WeedInventoryList.setAdapter(weedinventoryadapter);
		  
		  WeedInventoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {	
					// Tapping a row only records the selected position in the adapter.
					weedinventoryadapter.setSelectedPosition(position);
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
    
	
	private void SynchWeedList()
	{
	    String WeedInventoryURLString = BuildGetWeedInventoryURL();
	    
      try {
    	  // Each call creates a new task, since an AsyncTask instance can be executed only once.
    	  new XMLWeedInventoryListLoader().execute(new URL(WeedInventoryURLString));
      } catch (MalformedURLException e) {
    	  Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
      }
	}    
	
	/**
	 * Appends the URL-encoded nickname to the service base URL; for example "Green Bud" becomes
	 * "Green+Bud". A null nickname becomes the text "null" through String.valueOf.
	 */
	private String BuildGetWeedInventoryURL() {
		
		// Get current players nickname
		String strNickname = mStateManager.getCurrentNickname();
		
		// Build URL string for the inventory service
		String URLBase = "http://api.gamehost.example/profileservices/WS_GetWeedInventoryByNickname.aspx?nickname=";
		
		String strEncodedNickname;
		try {
			strEncodedNickname = URLEncoder.encode(String.valueOf(strNickname), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw nickname if UTF-8 is reported as unsupported.
			strEncodedNickname = strNickname;
		}
		
		return URLBase + strEncodedNickname;
	}

}
