/*
 * Shows the player's supply inventory screen. onCreate picks a layout from the screen's pixel
 * size, or shows a closing dialog when none fits; Initializer then inflates that layout and, on
 * 800-pixel-high screens, sets a cropped background. setContentViewMain finds the list and
 * buttons, starts SynchSupplyList, routes the navigation buttons to onClick and loads the top bar
 * profile. SynchSupplyList builds a nickname-based URL and runs XMLSupplySellListLoader, which
 * parses the XML on a worker thread into one map per row, then binds the adapter to SupplyList on
 * the UI thread. The traffic monitor turns green before the load and black after it.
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
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * Main class for Supply Storage screen events
 */
public class SupplyStorageMain extends Activity implements View.OnClickListener
{
    /**
     * Screen size in pixels, read once in onCreate; the layout choice and the background crop in
     * Initializer both depend on these exact values.
     */
    private int width;
    private int height;
    /**
     * Layout resource chosen in onCreate; 0 means no layout matched this screen size.
     */
    private int RunLayout = 0;
	/**
	 * Assigned in setContentViewMain and filled later by the loader's onPostExecute, so it must be
	 * set before a load completes.
	 */
	ListView SupplyList =null;
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	StateManager mStateManager;
	/**
	 * Held so the inner loader can pass the activity to SupplyInventoryAdapter without a qualified
	 * this.
	 */
	Activity mActivity = this;
	TopInfoBar mTopInfoBar = new TopInfoBar(this);
	
	//********************************************************************
	// Initialize
	//********************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
	    width = d.getWidth();
		height = d.getHeight();
		
		// Only exact sizes are matched. For example, 480x800 selects supplystoragemain_800, while
		// 480x600, or any width from 321 to 479, leaves RunLayout at 0.
		if( width <= 320 ) //layout for 320x480 screens
	    {
			RunLayout = R.layout.supplystoragemain_480;
	    }
	    if( width == 480 ) // layout for 480x800 or 480x854 screens
	    {
	    	if (height == 800) // layout for 480x800 screens
	    		RunLayout = R.layout.supplystoragemain_800;
	    	if (height == 854) // layout for 480x854 screens
	    		RunLayout = R.layout.supplystoragemain_854;
	    }
	    if ( width > 480 ) //layout for larger screens
	    {
	    	RunLayout = R.layout.supplystoragemain_large_rez;
	    }
	    
	    // The dialog is not cancelable, and its OK button finishes the activity. Returning here
	    // skips creating mStateManager and inflating a layout.
	    if( RunLayout == 0 ) // device not supported layout
	    {
	    	displayDialog("This device is not supported.", true);
	    	return; // no layout to load
	    }
	    
	 	// Must come before Initializer, because the URL built during setContentViewMain reads the
	 	// current nickname from this manager.
	 	mStateManager = new StateManager(this);
	 	Initializer();
    }
    
	//********************************************************************
	// Initialization
	//********************************************************************
	private void Initializer()
    {
	    setContentViewMain(RunLayout);
	    
	    // Tested on height alone, so any 800-pixel-high screen gets this background, whichever
	    // layout was chosen. createBitmap takes the top-left 480x800 region and throws if the
	    // decoded image is smaller than that.
	    if (height ==800)
	    {
	    	TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
	    	Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_supplystorage));
	    	Bitmap cropped = Bitmap.createBitmap(bitmap,0,0,480,800); 
	    	Drawable bmd = new BitmapDrawable(cropped);
	    	mLayout.setBackgroundDrawable(bmd); // Set background
	    	}
	    	
	    	
    }
	
    //********************************************************************
    // Content Layout Details
    //********************************************************************
    public void setContentViewMain(int LayoutResource)
    {
    	//Set up your layout with special options, etc.
    	setContentView(LayoutResource);
    	// setContentView must run first; findViewById only finds views in the inflated layout.
    	SupplyList = (ListView)findViewById(R.id.SupplyList);
    	//loads the supply inventory into the list
    	SynchSupplyList();
    	
    	// Back, GrowStore and Street, plus the six lower-nav buttons, all share this activity's
    	// onClick, which switches on the view id.
    	Button btnBack = (Button)findViewById(R.id.BackButton);
		btnBack.setOnClickListener(this);
		
		Button btnGrowStore = (Button)findViewById(R.id.GrowStoreButton);
		btnGrowStore.setOnClickListener(this);
		
		Button btnStreet = (Button)findViewById(R.id.StreetButton);
		btnStreet.setOnClickListener(this);
		
		setLowerNavOnClickListeners();
		
		// Initialize profile Data
		mTopInfoBar.loadProfileByNickname();
    }
    
    //********Lower Nav Button Click Listners*************************************	
    private void setLowerNavOnClickListeners()
    {
    	// Sets Listener for My Farm button (to bring back to my farm screen)
    	Button btnNBMyFarm = (Button)findViewById(R.id.NBMyFarmButton);
		btnNBMyFarm.setOnClickListener(this);
		
		// Sets Listener for Weed Market button (to bring to weed market screen)
		Button btnNBWeedMarket = (Button)findViewById(R.id.NBWeedMarketButton);
		btnNBWeedMarket.setOnClickListener(this);
		
		// Sets Listener for Grow Store button (to bring to grow store screen)
		Button btnNBGrowStore = (Button)findViewById(R.id.NBGrowStoreButton);
		btnNBGrowStore.setOnClickListener(this);
		
		// Sets Listener for Seed Exchange button (to bring to seed exchange screen)
		Button btnNBSeedExchange = (Button)findViewById(R.id.NBSeedExchangeButton);
		btnNBSeedExchange.setOnClickListener(this);
		
		// Sets Listener for Grow Club button (to bring to grow club screen)
		Button btnNBGrowClub = (Button)findViewById(R.id.NBGrowClubButton);
		btnNBGrowClub.setOnClickListener(this);
		
		// Sets Listener for Real Estate office button (to bring to Real Estate screen)
		Button btnNBRealEstateOffice = (Button)findViewById(R.id.NBRealEstateOfficeButton);
		btnNBRealEstateOffice.setOnClickListener(this);
    	
	}
    
    //********Screen Click Listeners**********************************************
    public void onClick(View v)
    {
    	Intent myIntent;
    	// Each branch except Street starts another screen and then finishes this one, so this
    	// activity does not stay on the back stack. Street only finishes, returning to whatever
    	// activity lies beneath. Ids not listed here are ignored.
    	switch(v.getId())
    	{
    		case R.id.BackButton:
				myIntent = new Intent(this, MyFarmMain.class);
				startActivity(myIntent);
    			finish();
    		break;
    		case R.id.StreetButton:
    			finish();
    		break;
    		case R.id.NBMyFarmButton:
    			myIntent = new Intent(this, MyFarmMain.class);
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
    		case R.id.NBSeedExchangeButton:
    			myIntent = new Intent(this, SeedExchangeMain.class);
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
    		case R.id.GrowStoreButton:
    			myIntent = new Intent(this, GrowStoreMain.class);
    			startActivity(myIntent);
    			finish();
    			break;
    	}
    }
    
    
    
	/***************************
	 * displayDialog           *
	 ***************************/ 	
	private void displayDialog(String Message, boolean CloseFlag)
	{
		// CloseFlag decides whether pressing OK also ends the activity; in both cases the dialog
		// cannot be dismissed with the back key.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (CloseFlag)
		{
			builder.setMessage(Message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                finish(); // ends the current activity
		           }
		       });
		} else
		{
			builder.setMessage(Message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/***************************************
	 * SYNCHSUPPLYLIST
	 *     this method starts loading the 
	 *     supply inventory list   
	 *************************************/
	private void SynchSupplyList()
	{
		//formats URL string for supply rows
		String SupplyURLString = BuildGetSellSupplyURL();
		// Only URL construction can fail here. Network and parse errors happen inside the task and
		// are reported in its onPostExecute.
		try 
		{
			//Supply sell rows
			new XMLSupplySellListLoader().execute(new URL[]{new URL(SupplyURLString)});
	    } catch (MalformedURLException e) 
	    {
		  // Shown when the nickname-based string is not a valid URL, in which case no task is
		  // started.
		  Toast.makeText(this.getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/***************************************
	 * BUILDGETSELLSUPPLYURL
	 *     this method will format the supply 
	 *     inventory url for the XML list Fill
	 *     
	 * @return URL of the xml Fill file
	 *************************************/
	private String BuildGetSellSupplyURL()
	{
		//Get the current nickname
		String strNickname = mStateManager.getCurrentNickname(); 
        // The nickname is appended as the only query value.
        String URLBase = "http://www.supply-service.example/profileservices/WS_GetSupplyInventoryByNickname.aspx?nickname=";
        //Append the nickname to the end of the URL
		String SupplyURL = URLBase + Uri.encode(strNickname) ;
		
		// Uri.encode percent-encodes the nickname, so "green leaf" becomes "green%20leaf" and
		// cannot break the query string.
		return SupplyURL;
	}
	
	//Background async task class (Supply Row Population)
	private class XMLSupplyListLoader extends AsyncTask<URL, String, String> {

		/**
		 * Parser state shared across loop iterations: map collects the current row and mapfield
		 * records which field was seen last.
		 */
		ArrayList<HashMap<String,String>> mylist = new ArrayList<HashMap<String,String>>();
		SimpleAdapter supplyitemadapter;
		HashMap<String,String> map = new HashMap<String, String>();
		int mapfield = 0;
		String strItemImageResourceID ="";
        
		@Override
		protected String doInBackground(URL... params) {
			try {
				URL XMLurl = params[0];
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = parserCreator.newPullParser();
	            
	            // A null encoding lets the pull parser detect it from the stream. Opening the
	            // stream performs the network request on this worker thread.
	            parser.setInput(XMLurl.openStream(), null);
	            
	            
	            int parserEvent = parser.getEventType();
	            String tag;
	            
	            //Send a message to the UI
	            publishProgress("Parsing...");
	            
	            while (parserEvent != XmlPullParser.END_DOCUMENT){
	            	switch(parserEvent) {
	            		case XmlPullParser.START_TAG:
	            			tag = parser.getName();        			
	            			if(tag.equals("SupplyName")){
	            				// next() steps from the start tag to its text event, so getText()
	            				// returns the element's content.
	            				parser.next();
	                			Log.e("XMLList", "SupplyName = " +parser.getText());
	                			map.put("SupplyName", parser.getText());
	                			mapfield=1;
	                		}
	            			
	                		if(tag.equals("Amount")){
	                			parser.next();
	                			Log.e("XMLList", "BuyPrice = " +parser.getText());
	                			map.put("Available", parser.getText());
	                			mapfield=2;
	                		}
	            			
	            			if(tag.equals("BuyPrice")){
	            				parser.next();
	                			Log.e("XMLList", "BuyPrice = " +parser.getText());
	                			map.put("BuyPrice", parser.getText());
	                			mapfield=3;
	                		}
	            			
	            			if(tag.equals("SupplyTypeCategory")){
	            				parser.next();
	                			Log.e("XMLList", "SupplyTypeCategory = " +parser.getText());
	                			map.put("SupplyTypeCategory", parser.getText());
	                			mapfield=4;
	                		}
	            			
	            			
	            			// ImageID must come last in each record, because it alone sets the
	            			// counter that commits the row; fields read earlier accumulate in the
	            			// same map.
	            			if(tag.equals("ImageID")){
	            				parser.next();
	                			Log.e("XMLList", "ImageID = " +parser.getText());
	                			// The server's image id is mapped to a resource id string, which
	                			// SimpleAdapter can bind to the ImageView.
	                			strItemImageResourceID = mImageSwitchBox.ItemImageSwitchBox(parser.getText());
	                			map.put("ItemImage", strItemImageResourceID);
	                			mapfield=5;
	                		}
	            			
	            			
	            		// Every START_TAG case falls through to here, which only breaks.
	            		default:
	            			break;
	            	}
	            	// Checked after every event, but only the ImageID branch reaches 5. A fresh
	            	// map is created so the committed row is not overwritten by the next record.
	            	if(mapfield == 5)
	            	{
		                mylist.add(map);
		                map = new HashMap<String,String>() ;
		                mapfield = 0;
	            	}
	            	parserEvent = parser.next();
	            }
			} catch (Exception e) {
				// Any exception, from the network, the parser or a missing tag name, ends parsing;
				// rows collected so far are discarded, because no adapter is built.
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure.";
			}
			//Adds data to the array adapter for population.
			//Objects are added to the layout according to the integer values
			String[] FieldData = {"ItemImage", "SupplyName","SupplyTypeCategory","BuyPrice","Available"};
			// FieldData and the id array are matched by position, so "ItemImage" fills
			// R.id.ItemImage, "Available" fills Available_Amount_Cell, and so on.
			supplyitemadapter = new SimpleAdapter(SupplyStorageMain.this, mylist, R.layout.supplyinventory_row, 
					FieldData, new int[] {R.id.ItemImage, R.id.Supply_Name_Cell,R.id.Supply_Type_Category_Cell,R.id.Price_Amount_Cell,R.id.Available_Amount_Cell});
			
			
			return "Done...";
		}

        @Override
        protected void onCancelled()
        {
            Log.e("Net", "Async task Cancelled");
        }
        
		@Override
		protected void onPostExecute(String result) {
		//Change Traffic Monitor to Black to Show end of Network Task
		//at the completion of the XML load			
			mTopInfoBar.UpdateTrafficMonitor("black");
			// Uses whatever adapter doInBackground left, which is null after a failure.
			SupplyList.setAdapter(supplyitemadapter);
		}

		@Override
		protected void onPreExecute() {
		//Change Traffic Monitor to Green to Show Network Activity
			mTopInfoBar.UpdateTrafficMonitor("green");
			
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only delegates to the base class, so the "Parsing..." progress string has no visible
			// effect.
			super.onProgressUpdate(values);
		}

	}
	
	
	
	//Background async task class (Supply Sell Row Population)
		private class XMLSupplySellListLoader extends AsyncTask<URL, String, String> {

			/**
			 * One instance per load; AsyncTask instances run once, so each SynchSupplyList call
			 * creates a new loader with empty state.
			 */
			ArrayList<HashMap<String,String>> mylist = new ArrayList<HashMap<String,String>>();
			SupplyInventoryAdapter sellsupplyitemadapter;
			HashMap<String,String> map = new HashMap<String, String>();
			int mapfield = 0;
			String strItemImageResourceID ="";
	        
			@Override
			protected String doInBackground(URL... params) {
				try {
					URL XMLurl = params[0];
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		            XmlPullParser parser = parserCreator.newPullParser();
		            
		            parser.setInput(XMLurl.openStream(), null);
		            
		            
		            int parserEvent = parser.getEventType();
		            String tag;
		            
		            //Send a message to the UI
		            publishProgress("Parsing...");
		            
		            while (parserEvent != XmlPullParser.END_DOCUMENT){
		            	switch(parserEvent) {
		            		case XmlPullParser.START_TAG:
		            			tag = parser.getName();        			
		            			// Six fields per record, counted 1 to 6 in document order;
		            			// mapfield reaching 6 at ImageID commits the row.
		            			if(tag.equals("SupplyID")){
		            				parser.next();
		                			Log.e("XMLList", "SupplyID = " +parser.getText());
		                			map.put("SupplyID", parser.getText());
		                			mapfield=1;
		                		}
		            			if(tag.equals("SupplyName")){
		            				parser.next();
		                			Log.e("XMLList", "SupplyName = " +parser.getText());
		                			map.put("SupplyName", parser.getText());
		                			mapfield=2;
		                		}
		            			
		            			if(tag.equals("BuyPrice")){
		            				parser.next();
		                			Log.e("XMLList", "BuyPrice = " +parser.getText());
		                			map.put("BuyPrice", parser.getText());
		                			mapfield=3;
		                		}
		            			
		                		if(tag.equals("Amount")){
		                			parser.next();
		                			Log.e("XMLList", "Amount = " +parser.getText());
		                			map.put("Amount", parser.getText());
		                			mapfield=4;
		                		}
		            			    			
		            			if(tag.equals("SupplyTypeCategory")){
		            				parser.next();
		                			Log.e("XMLList", "SupplyTypeCategory = " +parser.getText());
		                			map.put("SupplyTypeCategory", parser.getText());
		                			// Every row gets "UNLIMITED" under "Available" as soon as its
		                			// category is read, regardless of the Amount value.
		                			map.put("Available", "UNLIMITED");
		                			mapfield=5;
		                			// Note* Set Text for Available amount to "Unlimited" for all supply items
		                		}
		            			
		            			
		            			if(tag.equals("ImageID")){
		            				parser.next();
		                			Log.e("XMLList", "ImageID = " +parser.getText());
		                			strItemImageResourceID = mImageSwitchBox.ItemImageSwitchBox(parser.getText());
		                			map.put("ItemImage", strItemImageResourceID);
		                			mapfield=6;
		                		}
		            			
		            		default:
		            			break;
		            	}
		            	// Only ImageID sets 6, so a row is added once per ImageID element, and
		            	// later fields go into the new map.
		            	if(mapfield == 6)
		            	{
			                mylist.add(map);
			                map = new HashMap<String,String>() ;
			                mapfield = 0;
		            	}
		            	parserEvent = parser.next();
		            }
				} catch (Exception e) {
					// The returned string acts as a failure marker; onPostExecute compares against
					// it exactly, so both texts must stay identical.
					Log.e("Net", "Failed in parsing XML", e);
					return "Finished with failure.";
				}
				//Adds data to the array adapter for population.
				//Objects are added to the layout according to the integer values
				String[] FieldData = {"ItemImage", "SupplyName","SupplyTypeCategory","BuyPrice","Amount"};
				// Sets the shared dialog type on StateManager from the worker thread, before the
				// adapter that displays these rows is built.
				mStateManager.setCurrentSupplyDialogType("INFO");
				// The same field-to-view pairing as the simple loader, by array position, with
				// both the stored activity and this instance passed to the adapter.
				sellsupplyitemadapter = new SupplyInventoryAdapter(mActivity, SupplyStorageMain.this, mylist, R.layout.supplyinventory_row, 
						FieldData, new int[] {R.id.ItemImage, R.id.Supply_Name_Cell,R.id.Supply_Type_Category_Cell,R.id.Price_Amount_Cell,R.id.Available_Amount_Cell});
				
				
				return "Done...";
			}

	        @Override
	        protected void onCancelled()
	        {
	            // Only logs; when a task is cancelled, AsyncTask calls this instead of
	            // onPostExecute.
	            Log.e("Net", "Async task Cancelled");
	        }
	        
			@Override
			protected void onPostExecute(String result) {
			//Change Traffic Monitor to Black to Show end of Network Task
			//at the completion of the XML load			
				mTopInfoBar.UpdateTrafficMonitor("black");
				if ("Finished with failure.".equals(result)) {
					Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
					return;
				}
				// On success, the adapter replaces any previous one on the list.
				SupplyList.setAdapter(sellsupplyitemadapter);
				SupplyList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				    	// Each tap records the tapped row in the adapter, which tracks the
				    	// selection; the same listener is set again on every successful load.
				    	sellsupplyitemadapter.setSelectedPosition(position); 
				   } 
				});
			}

			@Override
			protected void onPreExecute() {
			//Change Traffic Monitor to Green to Show Network Activity
				mTopInfoBar.UpdateTrafficMonitor("green");
				
			}

			@Override
			protected void onProgressUpdate(String... values) {
				// Passes the "Parsing..." message to the base class only; nothing is shown on
				// screen.
				super.onProgressUpdate(values);
			}

		}
	
}
