/*
 * Shows a player's seed inventory, downloaded as XML from the game web service, as a list on a
 * screen chosen to fit the display size. onCreate picks the layout and builds the state manager,
 * then Initializer inflates it; that inflation also starts the background download and wires the
 * navigation buttons. XMLSeedInventoryListLoader parses the reply into one map per seed off the UI
 * thread. It then attaches the resulting adapter to seedBankList in onPostExecute. The button
 * handlers open other screens and finish this one.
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

public class SeedBankMain extends Activity implements View.OnClickListener {
 
	/**
	 * Display size in pixels, read once in onCreate; both drive the layout choice and the
	 * background crop.
	 */
	private int width;
	private int height;
	/**
	 * Layout resource to inflate; 0 means no layout matched the screen and the activity shuts
	 * down.
	 */
	private int RunLayout = 0;
    StateManager mStateManager;
    ListView seedBankList = null;
    ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
    TopInfoBar mTopInfoBar = new TopInfoBar(this);
  	
  	Activity mActivity = this;
  	
  	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		//Grab the Screen Dimensions
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();

		// Worked cases: 320x480 gives the 480 layout, 480x854 the 854 layout, 720x1280 the large
		// layout. A 480x640 or 360x640 screen matches nothing and leaves 0.
		if (width <= 320 ) RunLayout = R.layout.seedbankmain_480;
		if (width == 480) {
			if (height == 800) RunLayout = R.layout.seedbankmain_800;
			if (height == 854) RunLayout = R.layout.seedbankmain_854;
		}
		if (width > 480) RunLayout = R.layout.seedbankmain_large_rez;
		
		// Returns before mStateManager exists, so nothing below may run on an unsupported screen;
		// the dialog's OK button finishes the activity.
		if(RunLayout == 0){
			displayDialog("This device is not supported.", true);
			return;
		}
		
	    // Must precede Initializer because building the download URL reads the current nickname
	    // from the state manager.
	    mStateManager = new StateManager(this);
	  	Initializer();
	}
  	
	private void Initializer(){
		setContentViewMain(RunLayout);

		// Applies whenever the height is 800, whichever layout was chosen, so that layout must
		// contain MainScreenTable.
		if(height == 800){
			TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
		
			Bitmap bckgrnd = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_seedbank));
			// Takes the top-left 480x800 region of the decoded background so it matches the 800
			// layout exactly.
			Bitmap croppedBitmap = Bitmap.createBitmap(bckgrnd,0,0,480,800);
			Drawable bmd = new BitmapDrawable(croppedBitmap);
			mLayout.setBackgroundDrawable( bmd);
		}
	}
	
	/**
	 * Inflates the layout and starts the download before wiring buttons. seedBankList is looked up
	 * first because the loader's onPostExecute sets the adapter on it.
	 */
	public void setContentViewMain(int LayoutResource){
		setContentView(LayoutResource);

		seedBankList = (ListView) findViewById(R.id.SeedBankList);
		SynchSeedLists();
		
		Button  btnBack = (Button) findViewById(R.id.BackButton);
		btnBack.setOnClickListener(this);			
		Button  btnSeedExchange = (Button) findViewById(R.id.SeedExchangeButton);
		btnSeedExchange.setOnClickListener(this);	
		Button  btnStreet = (Button) findViewById(R.id.StreetButton);
		btnStreet.setOnClickListener(this);			

		//Set lower nav btn listeners
		setLowerNavOnClickListeners();
		mTopInfoBar.loadProfileByNickname();

	}
	
    private void setLowerNavOnClickListeners(){
	    //Set listeners for lower navbar buttons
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
		Intent myIntent;
		
		// Every case except StreetButton starts another screen and then finishes this one, so this
		// screen is not left on the back stack. BackButton and NBMyFarmButton both open
		// MyFarmMain, and the two seed exchange buttons both open SeedExchangeMain.
		switch(v.getId())
		{

			case R.id.BackButton: 		
						 myIntent = new Intent(this, MyFarmMain.class);
						 startActivity(myIntent);
						 finish();	
						break;
			
			case R.id.StreetButton: 		
				 // Only closes this screen, so the user returns to whatever activity lies beneath
				 // it.
				 finish();	
				break;

			case R.id.SeedExchangeButton: 
				    myIntent = new Intent(this, SeedExchangeMain.class);
					startActivity(myIntent);
					finish();
			   		break;		
	/////////////////Begin Lower Nav Bar Cases/////////////////////////
			case R.id.NBMyFarmButton:
							myIntent = new Intent(this, MyFarmMain.class);
							startActivity(myIntent);
							finish();
		        			break;	
			
			case R.id.NBSeedExchangeButton: 		
							myIntent = new Intent(this, SeedExchangeMain.class);	
							startActivity(myIntent);
							finish();	
		        			break;	
			
			case R.id.NBWeedMarketButton: 		
				 			myIntent = new Intent(this, WeedMarketMain.class);	
				 			startActivity(myIntent);
				 			finish();		
						break;	
	
			case R.id.NBGrowClubButton: 		
							myIntent = new Intent(this, GrowClubMain.class);	
							startActivity(myIntent);
							finish();	
							break;	
			
			case R.id.NBRealEstateOfficeButton: 
							myIntent = new Intent(this, RealestateMain.class);	
							startActivity(myIntent);
							finish();
		        	break;	
	
			case R.id.NBGrowStoreButton: 
							myIntent = new Intent(this, GrowStoreMain.class);	
							startActivity(myIntent);
							finish();
		        			break;	
			
		}
	}
	
	
	/**
	 * Shows a dialog the user cannot dismiss by tapping outside it; with endFlag true, pressing OK
	 * also finishes the activity, otherwise OK only closes the dialog.
	 */
	private void displayDialog(String message, final boolean endFlag){
 
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    if(endFlag==true){
		    builder.setMessage(message)
		    	   .setCancelable(false)
		    	   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    	SeedBankMain.this.finish();
	                    }
	                }); 
	    } else{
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
	 * Launches the loader asynchronously and returns at once. Only a malformed URL is caught here;
	 * network and parse errors are handled inside doInBackground.
	 */
	private void SynchSeedLists(){
		String SeedSellURLString =BuildGetSellSeedsURL();
		//Create the URL
		try {
			new XMLSeedInventoryListLoader().execute(new URL(SeedSellURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
		}
	}
	
	private String BuildGetSellSeedsURL(){
		String strNickname = mStateManager.getCurrentNickname();
		String URLBase = "http://www.game-service.example/profileservices/WS_GetSeedInventoryByNickname.aspx?nickname=";
		// Uri.encode percent-encodes the nickname so spaces and symbols survive in the query
		// string, e.g. "Green Thumb" becomes "Green%20Thumb".
		URLBase += Uri.encode(strNickname);
		return URLBase;
	}
	
	/**
	 * Parses the inventory XML on a worker thread, builds the adapter there and hands it to the
	 * list on the UI thread.
	 */
	private class XMLSeedInventoryListLoader extends AsyncTask<URL, String, String> {
		SeedInventoryAdapter seedadapter;
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		/**
		 * Row being filled; each recognised tag adds one key, and the map is stored and replaced
		 * once a row is complete.
		 */
		HashMap<String, String> map = new HashMap<String, String>();
		/**
		 * Number of the last field tag read, 1 to 7; reaching 7 marks the row complete.
		 */
		int mapfield = 0; 	
		String strSeedImageResourceID="";
		String strQualityStarImageResourceID="";
		
		protected String doInBackground(URL... params) {
	    	try {
	    	      URL url = params[0];
	
	    	      XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
	              XmlPullParser parser = parserCreator.newPullParser();
	    		  // A null encoding lets the parser detect the encoding from the stream.
	    		  parser.setInput(url.openStream(), null);
    	          publishProgress("Parsing...");
    		  
    		  	  int parserEvent = parser.getEventType();
	              
	    	      while (parserEvent != XmlPullParser.END_DOCUMENT){
	    	    	String tag = null;
	    	     	switch(parserEvent){
                      case XmlPullParser.START_TAG:
                            tag = parser.getName();
	                	    // Each matching branch calls next() to step from the start tag onto
	                	    // its text event before reading getText().
	                	    if (tag.equals("VarietyID")) {
	                            parser.next();
	                            Log.e("XMLList", "VarietyID = " + parser.getText());
	                            map.put("VarietyID", parser.getText());
	                            mapfield = 1; 
	                         }
	                	    if (tag.equals("VarietyName")) {
	                            parser.next();
	                            Log.e("XMLList", "VarietyName = " + parser.getText());
	                            map.put("VarietyName", parser.getText());
	                            mapfield = 2; 
	                         }
	                	    // The SeedCount value is stored under the key Available, which
	                	    // fieldData maps to the available amount cell.
	                	    if (tag.equals("SeedCount")) {
	                            parser.next();
	                            Log.e("XMLList", "SeedCount = " + parser.getText());
	                            map.put("Available", parser.getText());
	                            mapfield = 3; 
	                         }
	                	    if (tag.equals("DifficultyLevel")) {
	                            parser.next();
	                            Log.e("XMLList", "DifficultyLevel = " + parser.getText());
	                            // Prefixes the level with "L", so a DifficultyLevel of 3 is stored
	                            // as "L3".
	                            map.put("DifficultyLevel", "L"+parser.getText());
	                            mapfield = 4; 
	                         }
	                	    if (tag.equals("PotencyLevel")) {
	                            parser.next();
	                            Log.e("XMLList", "PotencyLevel = " + parser.getText());
	                            //Switch Quality rating Icon Here
	                            strQualityStarImageResourceID = mImageSwitchBox.QualityStarImageSwitchBox(parser.getText());
	                            map.put("QualityStarImage", strQualityStarImageResourceID);
	                            mapfield = 5; 
	                         }
	                	    if (tag.equals("SeedBuyPrice")) {
	                            parser.next();
	                            Log.e("XMLList", "SeedBuyPrice = " + parser.getText());
	                            map.put("SeedBuyPrice", parser.getText());
	                            mapfield = 6; 
	                         }
	                	    if (tag.equals("BaseSeedType")) {
	                            parser.next();
	                            Log.e("XMLList", "BaseSeedType = " + parser.getText());
	                          //Switch SeedImageResourceID Here
	                            strSeedImageResourceID =  mImageSwitchBox.SeedImageSwitchBox(parser.getText());
	                            map.put("SeedImage", strSeedImageResourceID);
	                            mapfield = 7; 
	                         }

                      // START_TAG falls through into this case, and both end at the same break.
                      case XmlPullParser.END_TAG:
                            break;
                     }
	    	     	  // A complete row has been read once BaseSeedType is seen
	    	     	  if(mapfield == 7){
	    	     		 mylist.add(map);
	    	     		 map = new HashMap<String, String>();
	    	     		 mapfield = 0; 
	    	     	  }
	     		  	 parserEvent = parser.next();
	    	      }
	    	  
	 	  	      } catch (Exception e) {
	 	  	    	  Log.e("Net", "Failed in parsing XML", e); 
	 	  	    	  return "Finished with failure.";
	 	  	      }
	        	// Paired by position with the view id array below, so SeedImage fills
	        	// R.id.SeedImage and QualityStarImage fills R.id.QualityRatingImage; both arrays
	        	// must keep the same order.
	        	String[] fieldData = new String[] { "SeedImage","VarietyName","DifficultyLevel","SeedBuyPrice","Available","QualityStarImage" };
	        	// Puts the state manager into the INFO dialog type before the adapter is created.
	        	mStateManager.setCurrentSeedDialogType("INFO");
	        	
	        	seedadapter = new SeedInventoryAdapter(
                      mActivity, 
                      SeedBankMain.this, 
                      mylist, 
                      R.layout.seedinventory_row, 
                      fieldData, 
                      new int[] {R.id.SeedImage,
                    		  	R.id.Variety_Name_Cell, 
                    		  	R.id.DiffLevel_Cell,
                    		  	R.id.Price_Amount_Cell,
                    		  	R.id.Available_Amount_Cell,
                    		  	R.id.QualityRatingImage
                      			}
                      );	        	
	        	return "Done...";
	      }
	
	      protected void onCancelled ()
	      { 
	    	  Log.e("Net", "Async task Cancelled");
	      }
	  
	      /**
	       * Runs on the UI thread whatever the result string says; the monitor turns back to black
	       * when loading ends.
	       */
	      protected void onPostExecute(String result) {
	        	mTopInfoBar.UpdateTrafficMonitor("black");
	            seedBankList.setAdapter(seedadapter);	
	            seedBankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	                {
	                	// Only records the tapped row on the adapter; no other action happens
	                	// here.
	                	seedadapter.setSelectedPosition(position);
	               }
	              });
	            
	      }
	
	      protected void onPreExecute() {
	    	  	// Turns the traffic monitor green just before the download starts; onPostExecute
	    	  	// resets it.
	    	  	mTopInfoBar.UpdateTrafficMonitor("green");
	      }
	
	      protected void onProgressUpdate(String... values){
	    	  // The "Parsing..." message reaches here but only goes to the superclass, so nothing
	    	  // is shown to the user.
	    	  super.onProgressUpdate(values); 
	      }
	}
	
	
}
