/*
 * Picks a screen layout from the display size and shows the farm screen with its navigation
 * buttons and a table of plant counts and status badges, or a closing dialog if the size is not
 * supported. Two background tasks fetch XML from a web service, keyed by the nickname and key that
 * StateManager holds. One fills the count cells and badges. The other reads the number of trays
 * and chooses a background picture. Choosing the background re-inflates the whole layout through
 * setContentViewMain, which clears the stats again and starts another stats fetch. Any view lookup
 * therefore has to happen after the latest inflation, and the loaders do theirs in onPostExecute.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyFarmMain extends Activity implements View.OnClickListener {
	/**
	 * Layout resource chosen in onCreate. 0 means the screen size matched no rule; onResume checks
	 * for 0 before touching any view or mStateManager.
	 */
	private int RunLayout = 0;
	
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	StateManager mStateManager; 
	Activity mActivity = this;
	/**
	 * Shared by both loaders, which set its traffic monitor to green when a fetch starts and to
	 * black when it ends.
	 */
	TopInfoBar mTopInfoBar = new TopInfoBar(this);
	
	/**
	 * Screen size in pixels, read once in onCreate. It drives layout choice, background cropping
	 * and the width test in setFarmTypeBackground.
	 */
	private int width;
	private int height;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        
    	WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        width = d.getWidth();
        height = d.getHeight();
        
        /* 
         * Set the screen layout to match device screen
         */
        if (width <= 320) {
    		// Each rule below is a separate if, so a later match overwrites an earlier one. Widths
    		// of 320 or less use the 480 layout.
    		RunLayout = R.layout.myfarmmain_480;
    		}
        // 480 wide needs an exact height: 480x800 gives the 800 layout and 480x854 the 854 layout.
        // Any other height, such as 480x640, leaves RunLayout at 0. So does any width from 321 to
        // 479.
        if (width == 480){
        	if ( height == 800 ){
        		RunLayout = R.layout.myfarmmain_800;
        		}
        	if ( height == 854 ){
        		RunLayout = R.layout.myfarmmain_854;
        		}
        	}
    	// Example: a 600x1024 screen gets the large layout whatever its height.
    	if (width > 480) {
    		RunLayout = R.layout.myfarmmain_large_rez;
    		}
    	// The blank layout has none of the farm views, so the method returns before StateManager
    	// is built or any of the farm views are looked up. The dialog's OK button finishes the
    	// activity.
    	if (RunLayout == 0) {
    		setContentView(R.layout.blank);
    	    displayDialog("This device is not supported.", true);
    	    return;
    		}
    	// Create the state manager
    	mStateManager = new StateManager(this);
        // Must run after mStateManager is set, because setContentViewMain builds service URLs from
        // it.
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
    	// We need to get rid of the old values for farm stats
    	ClearStatsDisplay();
    	// Reload the profile shown in the top info bar
    	mTopInfoBar.loadProfileByNickname();
		// Also update the default number of trays for drawing
		GetNumTrays();
		// And finally update the current farm stats
    	UpdateMyFarmStats();
    	// This call comes after the two fetches are started, and those run in the background. It
    	// only sets the value in StateManager.
    	mStateManager.setCurrentPlantTrayNum(1);
        }
   
    /**
     * First inflation of the chosen layout, always with the first background image. The tray count
     * is not known yet, so the background may be replaced once XMLNumTraysLoader finishes.
     */
    private void Initializer() {

    	setContentViewMain(RunLayout);
     	/*
	     * On 800-pixel-high screens crop the background image
         * to 480x800 before setting it.
         */
        if ( height == 800 ){
        	TableLayout mLayout = (TableLayout) this.findViewById(R.id.MainScreenTable);
        	Bitmap tempbitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_myfarm_loc01));
        	// The height test ignores width, so any 800-pixel-high screen is cropped. createBitmap
        	// throws IllegalArgumentException if the decoded image is smaller than 480x800.
        	Bitmap croppedBitmap = Bitmap.createBitmap(tempbitmap, 0, 0, 480, 800);
        	Drawable bmd = new BitmapDrawable(croppedBitmap);
            mLayout.setBackgroundDrawable(bmd);
			}
        }
    
    /**
     * Re-inflates the layout and applies the given background resource. It is called from the tray
     * loader's onPostExecute, so it runs on the UI thread after the tray count arrives.
     */
    private void InitializerRefresh( int intScreenBackgroundResource ) {

    	setContentViewMain(RunLayout);
     	/*
         * On 800-pixel-high screens crop the background image
         * to 480x800 before setting it, otherwise use it as is.
         */

		if ( height == 800 ){
			TableLayout mLayout = (TableLayout) this.findViewById(R.id.MainScreenTable);
			Bitmap tempbitmap = BitmapFactory.decodeStream(getResources().openRawResource(intScreenBackgroundResource));
        	Bitmap croppedBitmap = Bitmap.createBitmap(tempbitmap, 0, 0, 480, 800);
        	Drawable bmd = new BitmapDrawable(croppedBitmap);
			mLayout.setBackgroundDrawable(bmd);
		} else {
        	TableLayout mLayout = (TableLayout) this.findViewById(R.id.MainScreenTable);
        	// Other screen heights use the resource unchanged, letting the view scale it.
        	mLayout.setBackgroundResource(intScreenBackgroundResource);
        }
       
       }
    
    /**
     * Every inflation replaces all views, so the button listeners are attached again here. The
     * stats are then reset to zero, and a fresh stats fetch fills them in. Every caller of this
     * method therefore also starts a network request.
     */
    public void setContentViewMain(int LayoutResource) {
    	
    	// Earlier TextView and ImageView references become stale after this call. The update
    	// methods look views up by id each time, so they always write to the current layout.
    	setContentView(LayoutResource);
        
    	Button btnGerminationTray = (Button) findViewById(R.id.GerminationTrayButton);
        btnGerminationTray.setOnClickListener(this);
        
        Button btnSeedlingTray = (Button) findViewById(R.id.SeedlingsButton);
        btnSeedlingTray.setOnClickListener(this);
        
        Button btnGrowRoom = (Button) findViewById(R.id.GrowRoomButton);
        btnGrowRoom.setOnClickListener(this);
        
        Button btnSeedBank = (Button) findViewById(R.id.SeedBankButton);
        btnSeedBank.setOnClickListener(this);
        
        Button btnWeedStorage = (Button) findViewById(R.id.WeedStorageButton);
        btnWeedStorage.setOnClickListener(this);
        
        Button btnSupplyStorage = (Button) findViewById(R.id.SupplyStorageButton);
        btnSupplyStorage.setOnClickListener(this);
        
        Button btnReturnToStreet = (Button) findViewById(R.id.ReturnToStreetButton);
        btnReturnToStreet.setOnClickListener(this);
        
        // The lower navigation bar is part of each layout variant and needs its listeners after
        // every inflation too.
        setLowerNavOnClickListeners();
        
        // This clears and updates the stats
        ClearStatsDisplay();

    	// Get the current farm stats by nickname
    	UpdateMyFarmStats();
    	// Refreshes the top bar's profile as well, so each re-inflation shows current profile
    	// data.
    	mTopInfoBar.loadProfileByNickname();
   	
        }
    
    private void setLowerNavOnClickListeners() {
    	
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
    
    
    /**
     * Maps a tray count to a background image: 1 gives loc01, 2 gives loc02, 4 gives loc03 and 8
     * gives loc04. Any other number, such as 3, keeps the loc01 default. The result always goes
     * through InitializerRefresh, which inflates the layout again.
     */
    private void setFarmTypeBackground(String strNumTrays){
    	
    	int intScreenDrawable = R.drawable.screen_myfarm_loc01;
    	// Text that is not a whole number throws NumberFormatException here, on the UI thread.
    	int intNumTrays = Integer.parseInt(strNumTrays);
    		
		switch(intNumTrays){
    	case 1:
    		if (width <= 320) {
    			intScreenDrawable= R.drawable.screen_myfarm_loc01;
    			}
        	else {
        		intScreenDrawable=R.drawable.screen_myfarm_loc01;
        		}
    		break;
    	case 2:
    		if (width <= 320) {
    			intScreenDrawable=R.drawable.screen_myfarm_loc02;
    			}
        	else {
        		intScreenDrawable=R.drawable.screen_myfarm_loc02;
        		}
    	    break;
        case 4:
        	if (width <= 320) {
        		intScreenDrawable=R.drawable.screen_myfarm_loc03;
        		}
        	else {
        		intScreenDrawable=R.drawable.screen_myfarm_loc03;
        		}
    	    break;
        case 8:
        	if (width <= 320) {
        		intScreenDrawable=R.drawable.screen_myfarm_loc04;
        		}
        	else {
        		intScreenDrawable=R.drawable.screen_myfarm_loc04;
        		}
    	    break;
    	default:
    		break;
    	}
		// need to update screen layout with final intScreenDrawable value
    	InitializerRefresh(intScreenDrawable);
    }
    
    /**
     * Each navigation button starts its screen and then finishes this activity, so it is not left
     * on the back stack. Unknown ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        
        // Starts a new instance of this same screen, which repeats layout selection and both
        // fetches, and closes the current one.
        case R.id.NBMyFarmButton:
            Intent myIntent = new Intent(this,MyFarmMain.class);
            startActivity(myIntent);
            finish();
            break;
        case R.id.NBWeedMarketButton:
            Intent myIntentMarket = new Intent(this,WeedMarketMain.class);
            startActivity(myIntentMarket);
            finish();
            break;
        case R.id.NBGrowClubButton:
            Intent myIntentGrowClub = new Intent(this,GrowClubMain.class);
            startActivity(myIntentGrowClub);
            finish();
            break;
        case R.id.NBSeedExchangeButton:
            Intent myIntentSeedExchange = new Intent(this,SeedExchangeMain.class);
            startActivity(myIntentSeedExchange);
            finish();
            break;
        case R.id.NBRealEstateOfficeButton:
        	Intent myIntentRealestate = new Intent(this,RealestateMain.class);
        	startActivity(myIntentRealestate);
            finish();
            break;
        case R.id.NBGrowStoreButton:
        	Intent myIntentGrowStore = new Intent(this,GrowStoreMain.class);
        	startActivity(myIntentGrowStore);
            finish();
            break;
        // Only finishes, returning to whatever activity lies below this one on the back stack.
        case R.id.ReturnToStreetButton:
        	finish();
            break;
        case R.id.GerminationTrayButton:
            Intent myIntentGerminationTray = new Intent(this,GerminationTrayMain.class);
            startActivity(myIntentGerminationTray);
            finish();
            break;
        case R.id.SeedlingsButton:
            Intent myIntentSeedlingTray = new Intent(this,SeedlingTrayMain.class);
            startActivity(myIntentSeedlingTray);
            finish();
            break;
        case R.id.GrowRoomButton:
            Intent myIntentGrowRoom = new Intent(this,PlotMain.class);
            startActivity(myIntentGrowRoom);
            finish();
            break;
        case R.id.SeedBankButton:
            Intent myIntentSeedBank = new Intent(this,SeedBankMain.class);
            startActivity(myIntentSeedBank);
            finish();
            break;
        case R.id.WeedStorageButton:
            Intent myIntentWeedStorage = new Intent(this,WeedStorageMain.class);
            startActivity(myIntentWeedStorage);
            finish();
            break;
        case R.id.SupplyStorageButton:
            Intent myIntentSupplyStorage = new Intent(this,SupplyStorageMain.class);
            startActivity(myIntentSupplyStorage);
            finish();
            break;
        default:
            break;
    }
    
    }
    
    /**
     * Non-cancelable dialog with a single OK button: the back key cannot dismiss it. With endFLAG
     * true, OK finishes the activity. With false, OK only closes the dialog.
     */
    private void displayDialog(String message, boolean endFLAG) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (endFLAG) {
        	builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   finish();
                   	}
               });
        }else{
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
     * Puts the screen in its empty state: every count shows "0" and every badge shows the spacer
     * image. Used before a fetch and when the service reports no data.
     */
    private void ClearStatsDisplay() {
    	
    	TextView tvGerminating = (TextView) findViewById(R.id.Germinating_Count_Cell);
    	tvGerminating.setText("0");
    	TextView tvSeedlings = (TextView) findViewById(R.id.Seedlings_Count_Cell);
    	tvSeedlings.setText("0");
    	TextView tvVegetative = (TextView) findViewById(R.id.VegPlants_Count_Cell);
    	tvVegetative.setText("0");
    	TextView tvFlowering = (TextView) findViewById(R.id.FlowerPlants_Count_Cell);
    	tvFlowering.setText("0");
    	TextView tvTotal = (TextView) findViewById(R.id.TotalPlants_Count_Cell);
    	tvTotal.setText("0");
       
    	// The seven badge views are blanked through their background resource, the same property
    	// UpdateStatsDisplay sets.
    	ImageView ivFungus = (ImageView) findViewById(R.id.FungusImage);
		ivFungus.setBackgroundResource(R.drawable.spacer);
		ImageView ivNutrition = (ImageView) findViewById(R.id.NutritionImage);
		ivNutrition.setBackgroundResource(R.drawable.spacer);
		ImageView ivBugs = (ImageView) findViewById(R.id.BugsImage);
		ivBugs.setBackgroundResource(R.drawable.spacer);
		ImageView ivHydration = (ImageView) findViewById(R.id.HydrationImage);
		ivHydration.setBackgroundResource(R.drawable.spacer);
		ImageView ivFaster = (ImageView) findViewById(R.id.FasterImage);
		ivFaster.setBackgroundResource(R.drawable.spacer);
		ImageView ivQuality = (ImageView) findViewById(R.id.QualityImage);
		ivQuality.setBackgroundResource(R.drawable.spacer);
		ImageView ivYield = (ImageView) findViewById(R.id.YieldImage);
		ivYield.setBackgroundResource(R.drawable.spacer);
		
    	}
    
    /**
     * Writes the five count strings as they are and turns each of the seven flag strings into a
     * badge. A flag of 0 shows the spacer and any other integer shows its image. For example, a
     * FungusFlag of "2" shows the fungus badge.
     */
    private void UpdateStatsDisplay(String strSeedsGerminating,
			String strSeedlingsGrowing, String strVegetativePlants,
			String strFloweringPlants, String strTotalPlants,
			String strFungusFlag, String strNutrientsFlag, String strBugsFlag,
			String strHydrationFlag, String strFasterBuffFlag,
			String strQualityBuffFlag, String strYieldBuffFlag) {
		
		TextView tvGerminating = (TextView) findViewById(R.id.Germinating_Count_Cell);
    	tvGerminating.setText(strSeedsGerminating);
    	TextView tvSeedlings = (TextView) findViewById(R.id.Seedlings_Count_Cell);
    	tvSeedlings.setText(strSeedlingsGrowing);
    	TextView tvVegetative = (TextView) findViewById(R.id.VegPlants_Count_Cell);
    	tvVegetative.setText(strVegetativePlants);
    	TextView tvFlowering = (TextView) findViewById(R.id.FlowerPlants_Count_Cell);
    	tvFlowering.setText(strFloweringPlants);
    	TextView tvTotal = (TextView) findViewById(R.id.TotalPlants_Count_Cell);
    	tvTotal.setText(strTotalPlants);

    	ImageView ivWorkingView = (ImageView) findViewById(R.id.FungusImage);	
		// parseInt throws NumberFormatException for null or non-numeric text. A flag such as " 1"
		// with a space would stop the method here and leave the badges after it unchanged.
		if ( Integer.parseInt(strFungusFlag) == 0 ){
			ivWorkingView.setBackgroundResource(R.drawable.spacer);
		}else{
			ivWorkingView.setBackgroundResource(R.drawable.ig_120x120_badbuff_fungus);
			}
		
		ivWorkingView = (ImageView) findViewById(R.id.NutritionImage);	
		if ( Integer.parseInt(strNutrientsFlag) == 0 ){
			ivWorkingView.setBackgroundResource(R.drawable.spacer);
		}else{
			ivWorkingView.setBackgroundResource(R.drawable.ig_120x120_badbuff_nutrition);
			}
		
		ivWorkingView = (ImageView) findViewById(R.id.BugsImage);	
		if ( Integer.parseInt(strBugsFlag) == 0 ){
			ivWorkingView.setBackgroundResource(R.drawable.spacer);
		}else{
			ivWorkingView.setBackgroundResource(R.drawable.ig_120x120_badbuff_bugs);
			}
		
		ivWorkingView = (ImageView) findViewById(R.id.HydrationImage);	
		if ( Integer.parseInt(strHydrationFlag) == 0 ){
			ivWorkingView.setBackgroundResource(R.drawable.spacer);
		}else{
			ivWorkingView.setBackgroundResource(R.drawable.ig_120x120_badbuff_hydration);
			}
		
		ivWorkingView = (ImageView) findViewById(R.id.FasterImage);	
		if ( Integer.parseInt(strFasterBuffFlag) == 0 ){
			ivWorkingView.setBackgroundResource(R.drawable.spacer);
		}else{
			ivWorkingView.setBackgroundResource(R.drawable.ig_120x120_goodbuff_plusgrowth);
			}
		
		ivWorkingView = (ImageView) findViewById(R.id.QualityImage);	
		if ( Integer.parseInt(strQualityBuffFlag) == 0 ){
			ivWorkingView.setBackgroundResource(R.drawable.spacer);
		}else{
			ivWorkingView.setBackgroundResource(R.drawable.ig_120x120_goodbuff_plusquality);
			}
		
		ivWorkingView = (ImageView) findViewById(R.id.YieldImage);	
		if ( Integer.parseInt(strYieldBuffFlag) == 0 ){
			ivWorkingView.setBackgroundResource(R.drawable.spacer);
		}else{
			ivWorkingView.setBackgroundResource(R.drawable.ig_120x120_goodbuff_plusyield);
			}
		
	}
    
    /**
     * Builds the request URL and starts a new XMLMyFarmStatsLoader. Each call makes a separate
     * task and request. A malformed URL only shows a short toast and leaves the display as it was.
     */
    private void UpdateMyFarmStats() {
    	
    	String MyFarmStatsURLString = this.BuildGetMyFarmStatsURL();
    	
    	try {
            URL MyFarmStatsURL = new URL(MyFarmStatsURLString);
            new XMLMyFarmStatsLoader().execute(MyFarmStatsURL);
    	} catch (MalformedURLException e) {
    	
           Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
        }
    	
    }
    
    /**
     * Reads the nickname and key from StateManager at call time, so a changed profile is used on
     * the next fetch.
     */
    private String BuildGetMyFarmStatsURL() {
    	 
    	 String strNickname = mStateManager.getCurrentNickname();
	     String strWFKey = mStateManager.getWFKey();
	    
	     String URLBase = "http://www.growgame-service.example/profileservices/WS_GetMyFarmStatsByNickname.aspx?wfkey=";
	          URLBase = URLBase + strWFKey;
	          // Uri.encode percent-encodes the nickname so characters such as spaces or & cannot
	          // break the query. For example, "Al & Bo" becomes "Al%20%26%20Bo".
	          URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);

		return URLBase;
	     }
    
    /**
     * One-shot task: its fields collect the parsed values on the background thread, and
     * onPostExecute hands them to the UI. AsyncTask makes the writes in doInBackground visible in
     * onPostExecute.
     */
    private class XMLMyFarmStatsLoader extends AsyncTask<URL, String, String> {
    	int mapfield = 0;
    	
    	/**
    	 * Defaults of "0" stay in place for any tag the response leaves out, so missing fields
    	 * show as zero counts and blank badges.
    	 */
    	String strSeedsGerminating = "0";
    	String strSeedlingsGrowing = "0";
    	String strVegetativePlants = "0";
    	String strFloweringPlants = "0";
    	String strTotalPlants = "0";	
    	String strFungusFlag = "0";
    	String strNutrientsFlag = "0";
    	String strBugsFlag = "0";
    	String strHydrationFlag = "0";
    	String strFasterBuffFlag = "0";
    	String strQualityBuffFlag = "0";
    	String strYieldBuffFlag = "0";
    	/**
    	 * "VOID" is kept when no ReturnCode tag arrives. Only "NODATA" makes onPostExecute clear
    	 * the display.
    	 */
    	String strReturnCode = "VOID";
    	
    	@Override
        protected String doInBackground(URL... params) {
    		String result;
    		try {
                URL url = params[0];
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserCreator.newPullParser();
                // A null encoding lets the parser detect the encoding from the stream.
                parser.setInput(url.openStream(), null);
                publishProgress("Parsing...");
                String tag;
                
                int parserEvent = parser.getEventType();
                
                // Walks events until the end of the document. A tag name may repeat, and the last
                // value read is the one kept.
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                       break;
                    case XmlPullParser.START_TAG:
                       tag = parser.getName();
                        
                       if (tag.equals("SeedsGerminating")) {
                    	   // Advances onto the text event inside the element; getText then returns
                    	   // that text.
                    	   parser.next();
                    	   Log.e("XMLList", "SeedsGerminating = " + parser.getText() );
                    	   strSeedsGerminating = parser.getText();
                    	   mapfield = 1;
                       }
                       if (tag.equals("SeedlingsGrowing")) {
                    	   parser.next();
                    	   Log.e("XMLList", "SeedlingsGrowing = " + parser.getText() );
                    	   strSeedlingsGrowing = parser.getText();
                    	   mapfield = 2;
                       }
                       if (tag.equals("VegetativePlants")) {
                    	   parser.next();
                    	   Log.e("XMLList", "VegetativePlants = " + parser.getText() );
                    	   strVegetativePlants = parser.getText();
                    	   mapfield = 3;
                       }
                       if (tag.equals("FloweringPlants")) {
                    	   parser.next();
                    	   Log.e("XMLList", "FloweringPlants = " + parser.getText() );
                    	   strFloweringPlants = parser.getText();
                    	   mapfield = 4;
                       }
                       if (tag.equals("TotalPlants")) {
                    	   parser.next();
                    	   Log.e("XMLList", "TotalPlants = " + parser.getText() );
                    	   strTotalPlants = parser.getText();
                    	   mapfield = 5;
                       }
                       if (tag.equals("FungusFlag")) {
                    	   parser.next();
                    	   Log.e("XMLList", "FungusFlag = " + parser.getText() );
                    	   strFungusFlag = parser.getText();
                    	   mapfield = 6;
                       }
                       if (tag.equals("NutrientsFlag")) {
                    	   parser.next();
                    	   Log.e("XMLList", "NutrientsFlag = " + parser.getText() );
                    	   strNutrientsFlag = parser.getText();
                    	   mapfield = 7;
                       }
                       if (tag.equals("BugsFlag")) {
                    	   parser.next();
                    	   Log.e("XMLList", "BugsFlag = " + parser.getText() );
                    	   strBugsFlag = parser.getText();
                    	   mapfield = 8;
                       }
                       if (tag.equals("HydrationFlag")) {
                    	   parser.next();
                    	   Log.e("XMLList", "HydrationFlag = " + parser.getText() );
                    	   strHydrationFlag = parser.getText();
                    	   mapfield = 9;
                       }
                       if (tag.equals("FasterBuffFlag")) {
                    	   parser.next();
                    	   Log.e("XMLList", "FasterBuffFlag = " + parser.getText() );
                    	   strFasterBuffFlag = parser.getText();
                    	   mapfield = 10;
                       }
                       if (tag.equals("QualityBuffFlag")) {
                    	   parser.next();
                    	   Log.e("XMLList", "QualityBuffFlag = " + parser.getText() );
                    	   strQualityBuffFlag = parser.getText();
                    	   mapfield = 11;
                       }
                       if (tag.equals("YieldBuffFlag")) {
                    	   parser.next();
                    	   Log.e("XMLList", "YieldBuffFlag = " + parser.getText() );
                    	   strYieldBuffFlag = parser.getText();
                    	   mapfield = 12;
                       }
                       if (tag.equals("ReturnCode")) {
                    	   parser.next();
                    	   Log.e("XMLList", "ReturnCode = " + parser.getText() );
                    	   strReturnCode = parser.getText();
                    	   mapfield = 12;
                       }        
                       break;
                    default:
                       break;
                    }
                    
                    // Reset the field marker once the last field has been read
                    if (mapfield == 12){
                    	mapfield = 0;
                    	}
                    
                    // When an element was matched, the text event has already been consumed, so
                    // this next() moves past it.
                    parserEvent = parser.next();
                 }

                
                result = "Done...";
             } catch (Exception e) {
                // Any network or parse error ends the loop early. Fields read before the error
                // keep their values, and the rest keep their defaults.
                Log.e("Net", "Failed in parsing XML", e);
                result = "Finished with failure.";
             }

             return result;
    	}
    	
    	@Override
    	protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    	@Override
        protected void onCancelled() {
            Log.e("Net", "Async task Cancelled");
         }
        
    	/**
    	 * The result string is not examined. After success or failure alike, the display shows
    	 * whatever fields were filled.
    	 */
    	@Override
        protected void onPostExecute(String result) {
           
        	mTopInfoBar.UpdateTrafficMonitor("black");
           
        	// compareTo is 0 only for an exact "NODATA" match. Any other code, including the
        	// default "VOID", updates the display with the parsed fields.
        	if (strReturnCode.compareTo("NODATA") == 0) {
           	  ClearStatsDisplay();
           	} else {
           	  UpdateStatsDisplay(
           		   strSeedsGerminating,
           		   strSeedlingsGrowing,
           		   strVegetativePlants,
           		   strFloweringPlants,
           		   strTotalPlants,
           		   strFungusFlag,
           		   strNutrientsFlag,
           		   strBugsFlag,
           		   strHydrationFlag,
           		   strFasterBuffFlag,
           		   strQualityBuffFlag,
           		   strYieldBuffFlag
           		   );
           	}
        }
        
        @Override
        protected void onPreExecute() {
        	
        	// Runs on the UI thread before doInBackground, so the monitor turns green before the
        	// request is sent.
        	mTopInfoBar.UpdateTrafficMonitor("green");
           
        	}
    
    }
    
    /**
     * Starts the tray-count fetch. When it finishes, the background is chosen and the layout is
     * inflated again.
     */
    private void GetNumTrays() {
    	
    	String NumTraysURLString = this.BuildGetNumTraysURL();
        try {
           URL NumTraysURL = new URL(NumTraysURLString);
           new XMLNumTraysLoader().execute(NumTraysURL);   	
           } catch (MalformedURLException e) {
           	 Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
             }
    	}
    
    /**
     * Same query form as the stats URL, aimed at the tray-count page, with the same key and
     * encoded nickname.
     */
    private String BuildGetNumTraysURL() {
    	 
   	     String strNickname = mStateManager.getCurrentNickname();
	     String strWFKey = mStateManager.getWFKey();
	    
	     String URLBase = "http://www.growgame-service.example/profileservices/WS_GetNumPlantTraysByNickname.aspx?wfkey=";
	          URLBase = URLBase + strWFKey;
	          URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);

		return URLBase;
	     }
    
    /**
     * Fetches the number of trays, keeping "1" when the tag is missing or the request fails. That
     * default maps to the first background.
     */
    private class XMLNumTraysLoader extends AsyncTask<URL, String, String> {
    	String strNumTrays = "1";
    	
		@Override
		protected String doInBackground(URL... params) {
			String result;
    		try {
                URL url = params[0];
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserCreator.newPullParser();
                parser.setInput(url.openStream(), null);
                publishProgress("Parsing...");
                String tag;
                // Default the trays to ONE of them
                strNumTrays = "1";
                
                // The loop has the same shape as in the stats loader but looks for the single
                // NumTrays tag.
                int parserEvent = parser.getEventType();
                
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                       break;
                    case XmlPullParser.START_TAG:
                       tag = parser.getName();
                        
                       // If the tag repeats, the last value wins.
                       if (tag.equals("NumTrays")) {
                    	   parser.next();
                    	   Log.e("XML", "NumTrays = " + parser.getText() );
                    	   strNumTrays = parser.getText();
                       }

                	   break;

                    default:
                       break;
                    }
                    
                    parserEvent = parser.next();
                 }

                
                result = "Done...";
             } catch (Exception e) {
                Log.e("Net", "Failed in parsing XML", e);
                result = "Finished with failure.";
             }

             return result;
		}
    	
		 @Override
    	 protected void onProgressUpdate(String... values) {
             super.onProgressUpdate(values);
         }
		 @Override
         protected void onCancelled() {
             Log.e("Net", "Async task Cancelled");
          }
         
		 @Override
         protected void onPostExecute(String result) {
             mTopInfoBar.UpdateTrafficMonitor("black");
             // Runs on the UI thread and re-inflates the layout with the matching background,
             // which also starts another stats fetch.
             setFarmTypeBackground(strNumTrays);
         }
         
         @Override
         protected void onPreExecute() {
           mTopInfoBar.UpdateTrafficMonitor("green");
           }
    	
    	}

}
