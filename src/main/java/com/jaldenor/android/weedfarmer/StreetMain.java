/*
 * Shows the street hub screen. It picks a layout from the display size, wires every store and
 * lower-nav button to launch its activity, and moves the farm button to match the player's tray
 * count. onCreate picks the layout, builds StateManager and calls Initializer, which goes through
 * setContentViewMain. That method and onResume both refresh the top bar and start
 * XMLNumTraysLoader. The loader fetches the tray count as XML on a worker thread and hands it to
 * updateMyFarmButtonLocation on the UI thread. If no layout matches, a blank screen and a dialog
 * that finishes the activity replace all of this.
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
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StreetMain extends Activity 
	implements View.OnClickListener
	{
	/**
	 * Layout resource chosen in onCreate. 0 means no layout matched and the device is treated as
	 * unsupported, which onResume also checks.
	 */
	private int RunLayout = 0;

	StateManager 	mStateManager;
	/**
	 * Built with this activity when the field is initialized, before onCreate runs. It is used
	 * from setContentViewMain, onResume and the loader callbacks.
	 */
	TopInfoBar	 	mTopInfoBar 					= new TopInfoBar(this);

	private int width;
	private int height;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // get the display size
	    WindowManager w = getWindowManager();
	    Display d = w.getDefaultDisplay();
	    // Display size in pixels, read once. Initializer also uses height to decide on the 480x800
	    // background crop.
	    width = d.getWidth();
	    height = d.getHeight();

	    // small resolutions
	    if (width <= 320)
	    	RunLayout = R.layout.streetmain_480;
	    // WVGA resolution
	    if (width == 480) {
		    // 800 WVGA
		    if (height == 800)
		    	RunLayout = R.layout.streetmain_800;
		    // 480x854
		    if (height == 854)
		    	RunLayout = R.layout.streetmain_854;
	    }
	    // everything else
	    if (width > 480) {
	    	// Any width above 480 uses the large layout whatever the height; the width ranges of
	    	// the three checks don't overlap, so at most one sets RunLayout.
	    	RunLayout = R.layout.streetmain_large_rez;
	    }
	    // on error, blank screen with alert box
		if (RunLayout == 0) {
			// RunLayout is still 0 for widths 321 to 479, and for width 480 with a height other
			// than 800 or 854. For example, 480x900 lands here.
			setContentView(R.layout.blank);
			// With endFlag true, the dialog's OK button finishes the activity. The return skips
			// StateManager creation, so mStateManager stays null on this path.
			displayDialog("This device is not supported.",true);
			return;
		}
	    // StateManager must exist before Initializer, because setContentViewMain ends by building
	    // the tray URL from its nickname and key.
	    mStateManager 	 = new StateManager(this);
	    Initializer();
	}

	// onPause() runs just before OnStop()
	@Override
	public void onPause() {
		super.onPause(); 
	}

    // onResume() runs just after OnStart()
	// @see android.app.Activity#onResume()
	@Override
	public void onResume() {
	    super.onResume();
	    // mStateManager is only created when a layout was found; without this guard
	    // BuildGetNumTraysURL would dereference null.
	    if (RunLayout == 0) return; // no layout: only the closing dialog shows
		// Runs every time the screen comes back into view, including right after onCreate, so the
		// top bar and tray count are fetched again each time.
		mTopInfoBar.loadProfileByNickname();
		GetNumTrays();
	}

	private void Initializer()
	{
		setContentViewMain(RunLayout);
		// Only 480x800 gets a custom background. The raw street image is decoded at full size, and
		// its top-left 480x800 region is copied into a new bitmap set on the table.
		if (height == 800) {
			TableLayout mLayout      = (TableLayout) findViewById(R.id.MainScreenTable);
			Bitmap  bitmap         = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_street));
			Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 480, 800);
			Drawable bmd = new BitmapDrawable(croppedBitmap);
			mLayout.setBackgroundDrawable(bmd);
		}
	}


	/***************************************************************************
	 * setContentViewMain - activate on click listeners for this layout
	 ***************************************************************************/

	public void setContentViewMain(int LayoutResource)
	{
		// Every layout passed here must contain all five store buttons and the six lower-nav
		// buttons, since each lookup result is used without a null check.
		setContentView(LayoutResource);
		Button btnWeedMarket 					= (Button) findViewById(R.id.WeedMarketButton);
		btnWeedMarket.setOnClickListener(this);
		Button btnGrowStore 		 			= (Button) findViewById(R.id.GrowStoreButton);
		btnGrowStore.setOnClickListener(this);
		Button btnSeedExchange 					= (Button) findViewById(R.id.SeedExchangeButton);
		btnSeedExchange.setOnClickListener(this);
		Button btnGrowClub 		 				= (Button) findViewById(R.id.GrowClubButton);
		btnGrowClub.setOnClickListener(this);
		Button btnRealEstateOffice	 			= (Button) findViewById(R.id.RealEstateOfficeButton);
		btnRealEstateOffice.setOnClickListener(this);

		// activate all on click listeners for lower nav buttons
		setLowerNavOnClickListeners();
		
		// Starts the profile load and the tray fetch. Because onResume repeats both, a fresh start
		// runs them twice: once from onCreate and once from onResume.
		mTopInfoBar.loadProfileByNickname();
		GetNumTrays();
	}

	
	/***************************************************************************
	 * setLowerNavOnClickListeners - activate all on click listeners for
	 * lower nav buttons 
	 ***************************************************************************/
	
	private void setLowerNavOnClickListeners()
	{
		// All six lower-nav buttons share onClick with the main buttons. Each NB id maps to the
		// same activity as its main counterpart, and NBMyFarm maps to MyFarmMain.
		Button btnNBMyFarm 						= (Button) findViewById(R.id.NBMyFarmButton);
		btnNBMyFarm.setOnClickListener(this);
		Button btnNBWeedMarket 					= (Button) findViewById(R.id.NBWeedMarketButton);
		btnNBWeedMarket.setOnClickListener(this);
		Button btnNBGrowStore 		 			= (Button) findViewById(R.id.NBGrowStoreButton);
		btnNBGrowStore.setOnClickListener(this);
		Button btnNBSeedExchange 				= (Button) findViewById(R.id.NBSeedExchangeButton);
		btnNBSeedExchange.setOnClickListener(this);
		Button btnNBGrowClub 		 			= (Button) findViewById(R.id.NBGrowClubButton);
		btnNBGrowClub.setOnClickListener(this);
		Button btnNBRealEstateOffice			= (Button) findViewById(R.id.NBRealEstateOfficeButton);
		btnNBRealEstateOffice.setOnClickListener(this);

	}
	
	
	/***************************************************************************
	 * updateMyFarmButtonLocation - rearrange farm buttons based on the number of trays
	 * the user has.
	 * 
	 * @param strNumTrays 
	 ***************************************************************************/
	 
	private void updateMyFarmButtonLocation(String strNumTrays)
	{
		// Only the tray counts 1, 2, 4 and 8 are handled. Each shows one of the four farm buttons
		// and turns the other three into unclickable spacers; for example, "4" shows
		// MyFarmButtonThree. Other numbers leave the buttons unchanged, and non-numeric text
		// throws NumberFormatException on the UI thread.
		int intNumTrays = Integer.parseInt(strNumTrays);
		Button btnWorkingButton;
		
		switch (intNumTrays) {
		case 1:
			//enable and update button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonOne);
			btnWorkingButton.setBackgroundResource(R.drawable.my_farm_button);
			btnWorkingButton.setOnClickListener(this);
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonTwo);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonThree);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonFour);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			// Hidden buttons keep any listener set by an earlier call; only the spacer background
			// and setClickable(false) change.
			break;	case 2:
				//disable and remove button
				btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonOne);
				btnWorkingButton.setBackgroundResource(R.drawable.spacer);
				btnWorkingButton.setClickable(false);
				//enable and update button
				btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonTwo);
				btnWorkingButton.setBackgroundResource(R.drawable.my_farm_button);
				btnWorkingButton.setOnClickListener(this);
				//disable and remove button
				btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonThree);
				btnWorkingButton.setBackgroundResource(R.drawable.spacer);
				btnWorkingButton.setClickable(false);
				//disable and remove button
				btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonFour);
				btnWorkingButton.setBackgroundResource(R.drawable.spacer);
				btnWorkingButton.setClickable(false);
				break;
		case 4:
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonOne);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonTwo);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			//enable and update button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonThree);
			btnWorkingButton.setBackgroundResource(R.drawable.my_farm_button);
			btnWorkingButton.setOnClickListener(this);
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonFour);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			break;
		case 8:
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonOne);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonTwo);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			//disable and remove button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonThree);
			btnWorkingButton.setBackgroundResource(R.drawable.spacer);
			btnWorkingButton.setClickable(false);
			//enable and update button
			btnWorkingButton = (Button) findViewById(R.id.MyFarmButtonFour);
			btnWorkingButton.setBackgroundResource(R.drawable.my_farm_button);
			btnWorkingButton.setOnClickListener(this);
			break;
		default:
			//do nothing
		}

	}
	
	/***************************************************************************
	 * onClick - called from onClick buttons
	 ***************************************************************************/
	 
	@Override
	public void onClick(View v) {
		// One listener serves every button. Each main and NB pair starts the same activity, and
		// all four farm buttons go to MyFarmMain, whichever one the tray count made visible.
		// Unknown ids are ignored.
		switch (v.getId()) {
		case R.id.WeedMarketButton:
		case R.id.NBWeedMarketButton:
			// StreetMain is not finished here, so back returns to it and onResume fetches the tray
			// count again.
			Intent myIntent = new Intent(StreetMain.this, WeedMarketMain.class);
			startActivity(myIntent);
			break;
		case R.id.SeedExchangeButton:
		case R.id.NBSeedExchangeButton:
			myIntent = new Intent(StreetMain.this, SeedExchangeMain.class);
			startActivity(myIntent);
			break;
		case R.id.MyFarmButtonOne:
		case R.id.MyFarmButtonTwo:
		case R.id.MyFarmButtonThree:
		case R.id.MyFarmButtonFour:
		case R.id.NBMyFarmButton:
			myIntent = new Intent(StreetMain.this, MyFarmMain.class);
			startActivity(myIntent);
			break;
		case R.id.GrowStoreButton:
		case R.id.NBGrowStoreButton:
			myIntent = new Intent(StreetMain.this, GrowStoreMain.class);
			startActivity(myIntent);
			break;
		case R.id.GrowClubButton:
		case R.id.NBGrowClubButton:
			myIntent = new Intent(StreetMain.this, GrowClubMain.class);
			startActivity(myIntent);
			break;
		case R.id.RealEstateOfficeButton:
		case R.id.NBRealEstateOfficeButton:
			myIntent = new Intent(StreetMain.this, RealestateMain.class);
			startActivity(myIntent);
			break;
		default:
			// do nothing
		}
	}

	/***************************************************************************
	 * AlertBox Handling
	 ***************************************************************************/

	private void displayDialog(String message, boolean endFlag)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With endFlag, OK finishes the activity; otherwise OK only closes the dialog. Both
		// versions are non-cancelable, so back does not dismiss them.
		if (endFlag) {
			builder.setMessage(message)
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                StreetMain.this.finish();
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

	
	/***************************************************************************
	 * GetNumTrays - create a background task to retrieve the current number of
	 * trays from the server.
	 ***************************************************************************/
	 
	private void GetNumTrays()
	{
		String NumTraysURLString;

		// The URL is rebuilt on every call, so it uses the current nickname and key from
		// StateManager.
		NumTraysURLString = BuildGetNumTraysURL();
		try {
			// A new task is made for each call, since an AsyncTask instance can execute only once.
			// A malformed URL only shows a toast, and the buttons are left as they were.
			new XMLNumTraysLoader().execute(new URL(NumTraysURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/***********************************************************************
	 * BuildGetNumTraysURL()
	 * 
	 ***********************************************************************/

	private String BuildGetNumTraysURL() {

		String strNickname;
		String strWFKey;
		String URLBase;

		strNickname = mStateManager.getCurrentNickname();
		strWFKey = mStateManager.getWFKey();

		URLBase = "http://www.app-backend.example/profileservices/WS_GetNumPlantTraysByNickname.aspx?wfkey=";
        URLBase = URLBase + encodeQueryValue(strWFKey);
        URLBase = URLBase + "&nickname=" + encodeQueryValue(strNickname);
        
		return URLBase;
	}

	/**
	 * String.valueOf turns null into the text "null" instead of throwing. Every Java platform must
	 * support UTF-8, so the checked exception is wrapped in an unchecked one instead of being
	 * handled.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	
	/***********************************************************************
	 * AsyncTask that retrieves the current number of trays
	 ***********************************************************************/

	private class XMLNumTraysLoader extends AsyncTask<URL, String, String> {

		/**
		 * Tray count written on the worker thread and read in onPostExecute on the UI thread,
		 * which AsyncTask runs after doInBackground. It stays "1" when the reply gives no usable
		 * value.
		 */
		String	strNumTrays = "1";

		/***********************************************************************
		 * Run on the new thread
		 * @param: params - pass the URL to be parse by XmlPull
		 * returns - result, contains "done" or "fail"
		 ***********************************************************************/
		
		@Override
		protected String doInBackground(URL... params) {

			try {
				URL url = params[0];

				XmlPullParserFactory mParserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser 	mParser = mParserCreator.newPullParser();
				// Passing null as the encoding lets the parser detect it from the stream.
				// openStream blocks on the network, which is why this runs in doInBackground.
				mParser.setInput(url.openStream(), null);

				publishProgress("Parsing...");

				int eventType = mParser.getEventType();
				// Reset before each parse. Only non-empty text replaces it, and if NumTrays
				// appears more than once, the last value wins.
				strNumTrays = "1";
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							String tag = mParser.getName();
							if (tag.equals("NumTrays")) {
								// next() moves from the start tag to its text content, so getText
								// then holds the count, for example "4".
								mParser.next();
								Log.e("XML", "NumTrays = " + mParser.getText());
								if (mParser.getText().compareTo("") != 0)
									strNumTrays = mParser.getText();
							}
							break;
					}
					eventType = mParser.next();
				}
			} catch (Exception e) {
				// Connection and parse errors both end here. strNumTrays keeps whatever it held,
				// and onPostExecute still uses it.
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure.";
			}
			return "Done...";
		}

		/***********************************************************************
		 * Call back to indicate the background task has finished
		 * Update the farm buttons with the number of trays
		 ***********************************************************************/
		
		@Override
		protected void onPostExecute(String result) {
			// Runs whatever the result was. The top-bar monitor goes back to black, and the farm
			// button follows strNumTrays, which is "1" if nothing was parsed.
			mTopInfoBar.UpdateTrafficMonitor("black");
			updateMyFarmButtonLocation(strNumTrays);
		}

		@Override
		protected void onPreExecute() {
			// Set green on the UI thread before the request starts; onPostExecute switches it back
			// to black.
			mTopInfoBar.UpdateTrafficMonitor("green");
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Receives the "Parsing..." text from doInBackground but shows nothing.
			super.onProgressUpdate(values);
        }

		@Override
		protected void onCancelled() {
			Log.e("Net","Async task Cancelled");
		}
	}

}
