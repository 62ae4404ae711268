/*
 * Shows two seed lists: a fixed market buy list and the player's own seed inventory. Each list is
 * fetched as XML on a background task and parsed into row maps for a SeedInventoryAdapter.
 * onCreate picks a layout from the screen size, then Initializer and setContentViewMain bind the
 * views, start both loaders and wire the bottom navigation buttons. Tapping a row records BUY or
 * SELL in StateManager and clears the other list's selection. When a merchant dialog returns an
 * amount, onActivityResult builds a buy or sell request, and the sell-list loader parses the reply
 * so the inventory list refreshes from the server's response.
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

public class SeedExchangeMain extends Activity implements View.OnClickListener {
	
	/**
	 * Request code that onActivityResult matches before reading the returned item ID, amount and
	 * unit price.
	 */
	static final int MERCHANT_DIALOG_REQUEST = 99000;
	/**
	 * Stays 0 when no screen-size rule matches; onCreate and onResume both treat 0 as the
	 * unsupported-device signal.
	 */
	private int RunLayout =0;	
	
	ListView seedBuyList = null;
	ListView seedSellList = null;
	/**
	 * Turns potency and base seed type text into image resource ID strings that the loaders store
	 * in each row map.
	 */
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();	
	/**
	 * Handed to each adapter alongside the outer instance, so both arguments refer to this
	 * activity.
	 */
	Activity mActivity = this;
	StateManager mStateManager;
	
	private int width;
	private int height;
	/**
	 * Built at field initialisation with this activity; it reloads the profile and shows loading
	 * state through UpdateTrafficMonitor.
	 */
	TopInfoBar mTopInfoBar = new TopInfoBar(this);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    
    	//get current display metrics for UI design purposes of proper display on many platforms
	    WindowManager w = getWindowManager();
	    Display d = w.getDefaultDisplay();
	    // Raw pixel width and height choose the layout below; the 480x800 case also crops the
	    // background in Initializer.
	    width = d.getWidth();
	    height = d.getHeight();
	          	
	    //set layout based on display metrics
	    if (width<=320){
    		// Any width up to 320 reuses the 480 layout.
    		RunLayout = R.layout.seedexchangemain_480;
    		
    	}
    	// A 480-wide screen needs an exact height match: 480x800 gets the 800 layout and 480x854
    	// the 854 one. Any other height, or a width from 321 to 479, leaves RunLayout at 0. A
    	// 540-wide screen takes the large layout.
    	if (width==480){
    		if (height==800){
    			RunLayout = R.layout.seedexchangemain_800;
    			}
    		if (height==854){
    			RunLayout = R.layout.seedexchangemain_854;
    			}
    		}
	   	if (width>480){
    		RunLayout = R.layout.seedexchangemain_large_rez;
	   		}
	    //Display error if no layout matches the device resolution    	
    	if (RunLayout == 0){
        	// A blank layout goes up first so the dialog has a screen behind it; passing true
        	// makes its OK button finish the activity.
        	setContentView(R.layout.blank);
         	displayDialog("This device is not supported." , true);
         	// Returning here leaves mStateManager null, which is why onResume checks RunLayout
         	// before using it.
         	return;
    		}
    	
        // Must be created before Initializer, because the sell-list URL reads the current nickname
        // from it.
        mStateManager = new StateManager(this);

    	Initializer();
    	
    }
	    	
    @Override
	public void onPause(){
		super.onPause();

	}
	    
    @Override
	public void onResume(){
		super.onResume();
		if (RunLayout == 0) return; // no layout: only the closing dialog shows
		// Reloads the profile on every resume so coins or stock changed elsewhere show up in the
		// top bar.
		mTopInfoBar.loadProfileByNickname();
		// -1 means no row is selected in either list; the row click handlers use the same value to
		// clear the opposite list.
		mStateManager.setCurrentBuySeedlistSelectedPosNum(-1);
		mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
	   } 

    
 private void Initializer(){
    // Binds views and starts the network loads; the crop below then replaces the table's
    // background.
    setContentViewMain(RunLayout);
    	
    //only here for the 800 x 480 device resolution
    if (height == 800){
		//Crop the background wallpaper to 480x800 so it is not stretched
		final TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
		// Decodes the raw image and copies its top-left 480x800 region, so the source image must
		// be at least that large.
		final Bitmap croppedBitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(this.getResources()
				   .openRawResource(R.drawable.screen_seedexchange)), 0, 0, 480, 800);
	
		Drawable bmd = new BitmapDrawable(croppedBitmap);
		mLayout.setBackgroundDrawable(bmd);
    	}
    }
 
 	/**
 	 * The list views must be looked up before SynchSeedLists, because each loader's onPostExecute
 	 * sets its adapter on these fields.
 	 */
 	public void setContentViewMain(int LayoutResource){
 		setContentView(LayoutResource);
 		
	    seedBuyList = (ListView) findViewById(R.id.SeedBuyList);
	    seedSellList = (ListView) findViewById(R.id.SeedSellList);
	    
		// Starts both downloads at once; they finish independently, and each fills only its own
		// list.
		SynchSeedLists();
		
		//Set On Click listeners for the lower Navigation Buttons
	    setLowerNavOnClickListeners();
	    
		mTopInfoBar.loadProfileByNickname();

 	}
 	
	/**
	 * Every bottom navigation button is routed to this activity's onClick.
	 */
	private void setLowerNavOnClickListeners () {
		Button btnReturnToStreet = (Button) findViewById(R.id.NBStreet);		
		btnReturnToStreet.setOnClickListener(this);
		Button btnNBMyFarm = (Button) findViewById(R.id.NBMyFarmButton);		
		btnNBMyFarm.setOnClickListener(this);
		Button btnNBWeedMarket = (Button) findViewById(R.id.NBWeedMarketButton);		
		btnNBWeedMarket.setOnClickListener(this);
		Button btnNBGrowStore = (Button) findViewById(R.id.NBGrowStoreButton);		
		btnNBGrowStore.setOnClickListener(this);
		Button btnNBSeedExchange = (Button) findViewById(R.id.NBSeedExchangeButton);
		btnNBSeedExchange.setOnClickListener(this);
	    Button btnNBGrowClub = (Button) findViewById(R.id.NBGrowClubButton);
	    btnNBGrowClub.setOnClickListener(this);
	    Button btnNBRealEstateOffice = (Button) findViewById(R.id.NBRealEstateOfficeButton);
	    btnNBRealEstateOffice.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    // Each destination case starts its screen and then finishes this one. The seed exchange
	    // button therefore restarts this screen and reloads both lists. The street button only
	    // finishes, returning to whatever activity lies below in the back stack.
	    switch (v.getId()) {
		  case R.id.NBMyFarmButton:
			    Intent MyFarmmyIntent = new Intent(this, MyFarmMain.class);
				this.startActivity(MyFarmmyIntent);
				finish();
		      break;
		  case R.id.NBWeedMarketButton:
			    Intent WeedMarketmyIntent = new Intent(this, WeedMarketMain.class);
				this.startActivity(WeedMarketmyIntent);
				finish();
		      break;
		  case R.id.NBGrowClubButton:
			    Intent GrowClubmyIntent = new Intent(this, GrowClubMain.class);
				this.startActivity(GrowClubmyIntent);
				finish();
			  break;
		  case R.id.NBSeedExchangeButton:
			    Intent SeedExchangemyIntent = new Intent(this, SeedExchangeMain.class);
				this.startActivity(SeedExchangemyIntent);
				finish();
			  break;
		  case R.id.NBRealEstateOfficeButton:
			    Intent RealEstateOfficemyIntent = new Intent(this, RealestateMain.class);
				this.startActivity(RealEstateOfficemyIntent);
				finish();
			  break;
		  case R.id.NBGrowStoreButton:
			    Intent GrowStoreMainmyIntent = new Intent(this, GrowStoreMain.class);
				this.startActivity(GrowStoreMainmyIntent);
				finish();
		      break;
		  case R.id.NBStreet:
			    finish();
	    	  break;
	    }
	}
	
    /**
     * The dialog cannot be cancelled with back. With endFlag true, OK closes the activity; with
     * false, OK only dismisses the dialog.
     */
    private void displayDialog(String message, boolean endFlag) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if (endFlag){
	    	builder.setMessage(message)
	    	       .setCancelable(false)
	    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	           public void onClick(final DialogInterface dialog, final int id) {
	    	              finish();
	    	          }
	    	      });
    	}else{
	    	builder.setMessage(message)
	    	       .setCancelable(false)
	    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	           public void onClick(final DialogInterface dialog, final int id) {
			
	    	          }
	    	      });
    		}
    	final AlertDialog alert = builder.create();
    	alert.show();
    	}
	
	
	/**
	 * If either URL is malformed, a toast appears and only that list is skipped; the other still
	 * loads.
	 */
	private void SynchSeedLists(){
		
		String SeedBuyURLString = BuildGetBuySeedsURL();
		String SeedSellURLString = BuildGetSellSeedsURL();
			
	    try {
	      URL SeedBuyURL = new URL(SeedBuyURLString);
	      // Pass the URL to the AsyncTask
	        new XMLSeedBuyListLoader().execute(SeedBuyURL);          
	      } catch (MalformedURLException e) {
	    	  Toast.makeText(getBaseContext(), "Failed to Load XML",
	    		      Toast.LENGTH_SHORT).show();
	    } 
    	
	    try {
		      URL SeedSellURL = new URL(SeedSellURLString);
		      // Pass the URL to the AsyncTask
		        new XMLSeedSellListLoader().execute(SeedSellURL);          
		      } catch (MalformedURLException e) {
		    	  Toast.makeText(getBaseContext(), "Failed to Load XML",
		    		      Toast.LENGTH_SHORT).show();
		    }
	    
   
		}

	
	    /**
	     * Only the nickname is encoded, so a name such as "Green Thumb" is sent as
	     * "Green%20Thumb".
	     */
	    private String BuildGetSellSeedsURL(){
			String strNickname =  mStateManager.getCurrentNickname();
			String URLBase = "http://www.appserver.example/profileservices/WS_GetSeedInventoryByNickname.aspx?nickname=";
			
			return (URLBase + Uri.encode(strNickname));
		}
	    
	    
	    /**
	     * Takes no parameters, so the same buy list is requested for every player.
	     */
	    private String BuildGetBuySeedsURL(){
			return ("http://www.appserver.example/WS_GetSeedBuyList.aspx");
		}
	    
	    
	    /**
	     * Sends the total price, not the unit price, as computed in onActivityResult.
	     */
	    private void BuyItem(String stritemID, String strAmount, String strPrice){
			String BuyItemURLString = BuildBuyItemURL(stritemID, strAmount, strPrice);
				
		    try {
		      URL BuyItemURL = new URL(BuyItemURLString);
		      // The server replies with the updated seed inventory, so the sell list is reloaded
		        new XMLSeedSellListLoader().execute(BuyItemURL);          
		      } catch (MalformedURLException e) {
		    	  Toast.makeText(getBaseContext(), "Failed to Load XML",
		    		      Toast.LENGTH_SHORT).show();
		    } 
	    }
	    
		
	    /**
	     * Builds a GET query in the order wfkey, nickname, itemtype, itemid, amount, price. Only
	     * the nickname is encoded; the key and item ID are appended as given. Amount and price are
	     * decimal strings that already passed Integer.parseInt. For item 12, amount 3 and total
	     * 150, the query ends "&itemid=12&amount=3&price=150".
	     */
	    private String BuildBuyItemURL(String stritemID, String strAmount, String strPrice){
	    	
			String strNickname =  mStateManager.getCurrentNickname();
			String strWFKey = mStateManager.getWFKey();		
			String URLBase = "http://www.appserver.example/merchantservices/WS_BuyItemByNickname.aspx?";
			URLBase = URLBase + "wfkey=" + strWFKey;
			URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
			URLBase = URLBase + "&itemtype=" + "SEED";
			URLBase = URLBase + "&itemid=" + stritemID;
			URLBase = URLBase + "&amount=" + strAmount;
			URLBase = URLBase + "&price=" + strPrice;
			return (URLBase);
		}

	    /**
	     * Mirrors BuyItem but hits the sell endpoint; the reply is parsed by the sell-list loader
	     * too, so it must follow the inventory XML layout.
	     */
	    private void SellItem(String stritemID, String strAmount, String strPrice){
			String SellItemURLString = BuildSellItemURL(stritemID, strAmount, strPrice);
				
		    try {
		      URL SellItemURL = new URL(SellItemURLString);
		      // Pass the URL to the AsyncTask
		        new XMLSeedSellListLoader().execute(SellItemURL);          
		      } catch (MalformedURLException e) {
		    	  Toast.makeText(getBaseContext(), "Failed to Load XML",
		    		      Toast.LENGTH_SHORT).show();
		    } 
	    }
	    
		
	    /**
	     * Same parameter order and encoding as BuildBuyItemURL; only the endpoint differs.
	     */
	    private String BuildSellItemURL(String stritemID, String strAmount, String strPrice){
	    	
			String strNickname =  mStateManager.getCurrentNickname();
			String strWFKey = mStateManager.getWFKey();		
			String URLBase = "http://www.appserver.example/merchantservices/WS_SellItemByNickname.aspx?";
			URLBase = URLBase + "wfkey=" + strWFKey;
			URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
			URLBase = URLBase + "&itemtype=" + "SEED";
			URLBase = URLBase + "&itemid=" + stritemID;
			URLBase = URLBase + "&amount=" + strAmount;
			URLBase = URLBase + "&price=" + strPrice;
			return (URLBase);
		}

   
 /**
  * Parses the market buy list. Each execute call uses a new instance, so mylist, map and mapfield
  * start empty for every download.
  */
 private class XMLSeedBuyListLoader extends AsyncTask<URL, String, String> {
	 ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	 HashMap<String, String> map = new HashMap<String, String>();
	 SeedInventoryAdapter buyseedadapter;
	 
	 /**
	  * Records the last field stored; 7 (BaseSeedType) closes a record. This loader never sets 3,
	  * because the buy list has no seed count.
	  */
	 int mapfield =0;
	//the host strSeedImage is set to a drawable/ResourceID depending on the SeedType
	 String strSeedImageResourceID = "";
	 //indicates the resourceID for the StarImage based on the Quality rating of the seed stock
	 String strQualityStarImageResourceID = "";
	 
      @Override
		protected String doInBackground(URL... params) {
          try {
           URL url = params[0];
           
           // Set up the parser
           XmlPullParserFactory parserCreator = XmlPullParserFactory
               .newInstance();
           XmlPullParser parser = parserCreator.newPullParser();
          
           // Runs on the background thread; a null encoding lets the parser detect the document's
           // own encoding.
           parser.setInput(url.openStream(), null);
           
            // onProgressUpdate only calls super, so this message is not shown anywhere.
            publishProgress("Parsing...");
            // Get the first event type
            int parserEvent = parser.getEventType();
            
            //continue parsing until end of xml doc
           while (parserEvent != XmlPullParser.END_DOCUMENT) {
            switch (parserEvent) {
            // The tag checks are separate ifs, not else-ifs. Each matching branch calls next() to
            // move onto the element's text before reading getText().
            case XmlPullParser.START_TAG:
           	 String tag = parser.getName();

           	 if(tag.equals("VarietyID")) {
           		parser.next();
                Log.e("XMLList", "VarietyID = " + parser.getText());
                map.put("VarietyID", parser.getText());
                mapfield = 1;
                }

              // Also fills Available with "UNLIMITED", because buy-list records carry no seed
              // count for that column.
              if(tag.equals("VarietyName")) {
           		parser.next();
                Log.e("XMLList", "VarietyName = " + parser.getText());
                map.put("VarietyName", parser.getText());
                //Mock up setting of inifinite available buy amount for seedlist (DISPLAY ONLY)
                map.put("Available", "UNLIMITED");
                mapfield = 2;
                }
              
              if(tag.equals("DifficultyLevel")) {
           		parser.next();
                Log.e("XMLList", "DifficultyLevel = " + parser.getText());
                // Prefixes the level with L, so "3" is shown as "L3".
                map.put("DifficultyLevel", "L" + parser.getText());
                mapfield = 4;
                }
                  
              if(tag.equals("PotencyLevel")) {
           		parser.next();
           		Log.e("XMLList", "PotencyLevel = " + parser.getText());
                
           		// Stores a resource ID string rather than the raw potency, so the row shows star
           		// images.
           		strQualityStarImageResourceID = mImageSwitchBox.QualityStarImageSwitchBox(parser.getText());
           		map.put("QualityStarImage", strQualityStarImageResourceID);
           		
           		mapfield = 5;
           		}
              
              if(tag.equals("SeedBuyPrice")) {
           		parser.next();
           		Log.e("XMLList", "SeedBuyPrice = " + parser.getText());
           		//this item will be the BuyAmount displayed
                map.put("SeedBuyPrice", parser.getText());
                mapfield = 6;
                }

              // BaseSeedType must be the last field of each record, because mapping it ends the
              // record.
              if(tag.equals("BaseSeedType")) {
                  parser.next();
                  Log.e("XMLList", "BaseSeedType = " + parser.getText());
                  
                  strSeedImageResourceID = mImageSwitchBox.SeedImageSwitchBox(parser.getText());
                  map.put("SeedImage", strSeedImageResourceID);
                  mapfield = 7;
                  }
              
            } 
           
           //once the last field (BaseSeedType) has been mapped, add the map to the mylist and reinitialize the map
           //for the next mapping record
           if (mapfield == 7){
        	   // Any field that follows BaseSeedType in the XML lands in the next row's map. For
        	   // example, a price placed after BaseSeedType would show on the following row.
        	   mylist.add(map);
        	   map = new HashMap<String, String>();
        	   mapfield = 0;
        	   }
          //move on to the next record in the xml file
           parserEvent = parser.next();
          }
       } 
       catch (Exception e) {
          Log.e("Net", "Failed in parsing XML", e);
          // Returns before the adapter is built; onPostExecute still runs and sets the adapter
          // field on the list while it is still unset.
          return "Finished with failure.";
      } 
    	
      //Build the list adapter
      String[] fieldData = {"SeedImage", "VarietyName", "DifficultyLevel", "SeedBuyPrice", "Available", "QualityStarImage"};
      // The dialog type is set to MERCHANT before the adapter is created.
      mStateManager.setCurrentSeedDialogType("MERCHANT");
      
      // fieldData and the view ID array pair up by index: SeedBuyPrice goes to Price_Amount_Cell
      // and Available goes to Available_Amount_Cell. The adapter is built on the background thread
      // but attached in onPostExecute.
      buyseedadapter = new SeedInventoryAdapter(mActivity, SeedExchangeMain.this, mylist, R.layout.seedinventory_row, fieldData, new int[]{R.id.SeedImage, R.id.Variety_Name_Cell, R.id.DiffLevel_Cell, R.id.Price_Amount_Cell, R.id.Available_Amount_Cell, R.id.QualityRatingImage});

      
      return ("Done...");
}


  @Override
  protected void onCancelled() {
     Log.e("Net", "Async task Cancelled");
  }

  @Override
  protected void onPostExecute(String result) {
	  // Green in onPreExecute and black here bracket the download on the UI thread.
	  mTopInfoBar.UpdateTrafficMonitor("black");
      seedBuyList.setAdapter(buyseedadapter);
      
      // A tap highlights the buy row, marks the trade as BUY, and clears the sell list's selection
      // in StateManager. The null check covers taps that come before the sell list has an adapter.
      seedBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              buyseedadapter.setSelectedPosition(position);
              mStateManager.setCurrentSeedDialogMerchantType("BUY");
              mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
              SeedInventoryAdapter sellAdapter = (SeedInventoryAdapter) seedSellList.getAdapter();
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
 * Same parsing as the buy loader, but for the player's inventory. SeedCount fills the Available
 * column instead of UNLIMITED. It also parses the replies to buy and sell requests.
 */
private class XMLSeedSellListLoader extends AsyncTask<URL, String, String> {
	 ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	 HashMap<String, String> map = new HashMap<String, String>();
	 SeedInventoryAdapter sellseedadapter;
	 /**
	  * Here mapfield passes through 3 when SeedCount is read, but only 7 completes a record.
	  */
	 int mapfield =0;
	//the host strSeedImage is set to a drawable/ResourceID depending on the SeedType
	 String strSeedImageResourceID = "";
	 //indicates the resourceID for the StarImage based on the Quality rating of the seed stock
	 String strQualityStarImageResourceID = "";
	 
     @Override
	protected String doInBackground(URL... params) {
         try {
          URL url = params[0];
          
          // Set up the parser
          XmlPullParserFactory parserCreator = XmlPullParserFactory
              .newInstance();
          XmlPullParser parser = parserCreator.newPullParser();
         
          parser.setInput(url.openStream(), null);
          
           publishProgress("Parsing...");
           // Get the first event type
           int parserEvent = parser.getEventType();
           
           //continue parsing until end of xml doc
          while (parserEvent != XmlPullParser.END_DOCUMENT) {
           switch (parserEvent) {
           case XmlPullParser.START_TAG:
          	 String tag = parser.getName();

          	 if(tag.equals("VarietyID")) {
          		parser.next();
               Log.e("XMLList", "VarietyID = " + parser.getText());
               map.put("VarietyID", parser.getText());
               mapfield = 1;
               }

             if(tag.equals("VarietyName")) {
          		parser.next();
               Log.e("XMLList", "VarietyName = " + parser.getText());
               map.put("VarietyName", parser.getText());
               mapfield = 2;
               }
             
             if(tag.equals("SeedCount")) {
           		parser.next();
                Log.e("XMLList", "SeedCount = " + parser.getText());
                // Stored under Available, so the count appears in the same column the buy list
                // uses for UNLIMITED.
                map.put("Available", parser.getText());
                mapfield = 3;
                }

                   
             if(tag.equals("DifficultyLevel")) {
          		parser.next();
               Log.e("XMLList", "DifficultyLevel = " + parser.getText());
               map.put("DifficultyLevel", "L" + parser.getText());
               mapfield = 4;
               }
                 
             if(tag.equals("PotencyLevel")) {
          		parser.next();
          		Log.e("XMLList", "PotencyLevel = " + parser.getText());
               
          		strQualityStarImageResourceID = mImageSwitchBox.QualityStarImageSwitchBox(parser.getText());
          		map.put("QualityStarImage", strQualityStarImageResourceID);
          		
          		mapfield = 5;
          		}
            
             if(tag.equals("SeedBuyPrice")) {
          		parser.next();
          		Log.e("XMLList", "SeedBuyPrice = " + parser.getText());
          		//this item will be the BuyAmount displayed
               map.put("SeedBuyPrice", parser.getText());
               mapfield = 6;
               }

             if(tag.equals("BaseSeedType")) {
                 parser.next();
                 Log.e("XMLList", "BaseSeedType = " + parser.getText());
                 
                 strSeedImageResourceID = mImageSwitchBox.SeedImageSwitchBox(parser.getText());
                 map.put("SeedImage", strSeedImageResourceID);
                 // As in the buy loader, this field completes the record and triggers the add
                 // below.
                 mapfield = 7;
                 }
             
           } 
          
          //once the last field (BaseSeedType) has been mapped, add the map to the mylist and reinitialize the map
          //for the next mapping record
          if (mapfield == 7){
       	   mylist.add(map);
       	   map = new HashMap<String, String>();
       	   mapfield = 0;
       	   }
         //move on to the next record in the xml file
          parserEvent = parser.next();
         }
      } 
      catch (Exception e) {
         Log.e("Net", "Failed in parsing XML", e);
         return "Finished with failure.";
     } 
   	
     //Build the list adapter
     String[] fieldData = {"SeedImage", "VarietyName", "DifficultyLevel", "SeedBuyPrice", "Available", "QualityStarImage"};
     mStateManager.setCurrentSeedDialogType("MERCHANT");
     // Uses the same row layout, field keys and view IDs as the buy adapter, so both lists show
     // identical columns.
     sellseedadapter = new SeedInventoryAdapter(mActivity, SeedExchangeMain.this, mylist, R.layout.seedinventory_row, fieldData, new int[]{R.id.SeedImage, R.id.Variety_Name_Cell, R.id.DiffLevel_Cell, R.id.Price_Amount_Cell, R.id.Available_Amount_Cell, R.id.QualityRatingImage});

     
     return ("Done...");
}


 @Override
 protected void onCancelled() {
    Log.e("Net", "Async task Cancelled");
 }

 @Override
 protected void onPostExecute(String result) {
    mTopInfoBar.UpdateTrafficMonitor("black");
     // A fresh adapter replaces the old one after every load, including loads that follow a trade.
     seedSellList.setAdapter(sellseedadapter);
     
     seedSellList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             // A tap marks the trade as SELL and clears the buy list's selection, both in
             // StateManager and in its adapter when one exists.
             sellseedadapter.setSelectedPosition(position);
             mStateManager.setCurrentSeedDialogMerchantType("SELL");
             mStateManager.setCurrentBuySeedlistSelectedPosNum(-1);
             SeedInventoryAdapter buyAdapter = (SeedInventoryAdapter) seedBuyList.getAdapter();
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
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Called when a launched activity returns; only results carrying extras are processed.
    	super.onActivityResult(requestCode, resultCode, intent); 
      // A dialog closed with back returns no data
      if (intent == null || intent.getExtras() == null) {
          return;
      }
      Bundle extras = intent.getExtras(); 
      //Check which request we're responding to 
      switch(requestCode) {
          case MERCHANT_DIALOG_REQUEST: 
        	 	
        	  // The extras hold the chosen variety, the amount entered in the dialog and the unit
        	  // price, all as strings.
        	  String ItemIDString = extras.getString("VarietyID");
        	  String AmountString = extras.getString("ReturnValue");
        	  String UnitPriceString = extras.getString("UnitPrice");
        	 
        	  
        	  // Both values must be decimal integer strings. For a unit price of "25" and an
        	  // amount of "4", the total is 100, sent as "100".
        	  int intUnitPrice = Integer.parseInt(UnitPriceString);
        	  int intAmount = Integer.parseInt(AmountString);
        	  int intTotalPrice = intUnitPrice * intAmount;

        	  String TotalPriceString = String.valueOf(intTotalPrice);
        	  
                  //Post the trade to the server
        	  if (intAmount > 0){   	  
        		  // Uses the list tapped last: BUY or SELL picks the request. If neither value is
        		  // set, no request is sent.
        		  if ("BUY".equals(mStateManager.getCurrentSeedDialogMerchantType())){
        			  BuyItem(ItemIDString, AmountString, TotalPriceString);
        		  }
        		  if ("SELL".equals(mStateManager.getCurrentSeedDialogMerchantType())){
        			  SellItem(ItemIDString, AmountString, TotalPriceString);
        		  }
        		  //Refresh the profile shown in the top info bar
                  mTopInfoBar.loadProfileByNickname();

        	  }
            // Other request codes fall through with no action.
            break;
      }
	};	
    
}
