/*
 * Shows one six-cell seedling tray at a time, lets the player plant the currently selected sprout
 * into an empty cell or open the details of an occupied one, and moves between trays and other
 * game screens. onCreate picks a layout from the screen size, then setContentViewMain wires the
 * buttons and starts a chain of background XML requests: tray cells load first, their
 * onPostExecute fetches the sprout inventory, and that task's onPostExecute fetches the tray
 * count. Three six-element arrays hold each cell's variety, stage and occupied flag at index cell
 * number minus one, and PlantSproutInCell reads the flag to choose between planting and showing
 * details. The tray number travels through StateManager and must be stored there before a tray
 * request is built, because the URL builders read it from StateManager rather than from
 * mCurrentTrayNum.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles every click on the screen itself through onClick, so each wired view is told apart only
 * by its resource ID.
 */
public class SeedlingTrayMain extends Activity implements View.OnClickListener {
	
	/**
	 * Number of seedling trays the player owns; it stays 1 until XMLNumTraysLoader reports
	 * otherwise, and while it is 1 the tray arrows do nothing.
	 */
	private int mNumGermTrays = 1;
	/**
	 * Tray shown now, counted from 1; onResume reloads it from StateManager and the arrow buttons
	 * wrap it between 1 and mNumGermTrays.
	 */
	private int mCurrentTrayNum = 1;
	/**
	 * Layout resource chosen in onCreate from the screen size; 0 marks an unsupported screen and
	 * makes onResume skip its work, since mStateManager is then never created.
	 */
	private int RunLayout = 0;
    private int width;
    private int height;
	/**
	 * The three arrays describe the shown tray's cells by cell number minus one;
	 * UpdateSeedlingCell fills them and ClearSeedlingCells zeroes them.
	 */
	private int [] SeedlingCellVarietyArray = new int [6]; // zero index, 0-5
	private int [] SeedlingCellSeedStageArray = new int [6]; // zero index, 0-5
	/**
	 * 1 marks an occupied cell and 0 an empty one; PlantSproutInCell plants only into cells
	 * holding 0.
	 */
	private int [] SeedlingCellContentsArray = new int [6]; // zero index, 0-5
    public static final int DEFAULT_DRAWABLE_ID = R.drawable.spacer;
    int[] layoutResIDs = {R.id.SeedImage, R.id.Variety_Name_Cell, R.id.DiffLevel_Cell, R.id.Hydro_Factor_Amount_Cell, R.id.Light_Factor_Amount_Cell, R.id.QualityRatingImage};
    TextView mStatus = null;
    StateManager mStateManager;
    ListView SproutInventoryList = null;
    ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
    TopInfoBar mTopInfoBar = new TopInfoBar(this);
    Activity mActivity = this;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Raw pixel size of the default display selects the layout below, for example 480 x 854
        // gives seedlingtraymain_854.
        width = display.getWidth();  // deprecated
        height = display.getHeight();  // deprecated

       	// Widths of 320 or less, exactly 480 with height 800 or 854, and anything over 480 get a
       	// layout; any other size, such as 360 x 640 or 480 x 640, leaves RunLayout at 0.
       	if (width <= 320) { 
    		RunLayout = R.layout.seedlingtraymain_480; }
        if (width == 480) { 
            if (height == 800) {
        		RunLayout = R.layout.seedlingtraymain_800; }
            if (height == 854) {
        		RunLayout = R.layout.seedlingtraymain_854; }}
        if (width > 480) {
        	RunLayout = R.layout.seedlingtraymain_large_rez; }
    	// Unsupported screens get a blank view and a dialog whose OK closes the activity;
    	// returning here leaves mStateManager null, which onResume guards against.
    	if (RunLayout == 0) {
    		setContentView(R.layout.blank);
    		displayDialog("This device is not supported.", true);
    		return; }
    	// StateManager must exist before Initializer, because the tray request it starts reads the
    	// nickname, key and tray number from it.
    	mStateManager = new StateManager(this);
		Initializer();
		// Clears the selected cell and variety with -1 and stores tray 1; the tray request already
		// started by Initializer built its URL synchronously with tray 1, so the stored tray
		// agrees with what is loading.
		mStateManager.setCurrentSproutSeedlingDialogType("SEEDLING");
		mStateManager.setCurrentSeedlingCellNum(-1);
		mStateManager.setCurrentSeedlingVarietyID(-1);
		mStateManager.setCurrentSeedlingTrayNum(1);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (RunLayout == 0) return; // no layout: only the closing dialog shows
        // Refreshes the top bar on every return to this screen and takes the tray number back from
        // StateManager.
        mTopInfoBar.loadProfileByNickname();
        mCurrentTrayNum = mStateManager.getCurrentSeedlingTrayNum();
		}
	
	/**
	 * Builds the screen, then on screens 800 pixels high replaces the table background with the
	 * top-left 480 x 800 region of screen_seedlings; Bitmap.createBitmap throws
	 * IllegalArgumentException if the decoded image is smaller than that region.
	 */
	private void Initializer() {
		setContentViewMain(RunLayout);
        // The test looks only at the height, so any screen 800 pixels high takes this branch
        // whatever its width.
        if (height == 800) { // 480 x 800 devices
       		TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
       	    Bitmap cropped = Bitmap.createBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_seedlings)), 0, 0, 480, 800);        	    
       		Drawable bmd = new BitmapDrawable(cropped);
           	mLayout.setBackgroundDrawable(bmd); }
	}
	
	/**
	 * Inflates the given layout and wires it: blank cells first, then every button and tray cell
	 * to onClick, then the first tray request. A layout lacking any of these IDs makes
	 * findViewById return null and the following setOnClickListener call throw.
	 */
	public void setContentViewMain(int LayoutResource) {
		setContentView(LayoutResource); 
		SproutInventoryList = (ListView) findViewById(R.id.SproutInventoryList);
		// Blanking before the request starts means only cells the server reports get painted.
		ClearSeedlingCells();
		Button btnTrayLeft = (Button) findViewById(R.id.LeftTrayButton);
        btnTrayLeft.setOnClickListener(this);
		Button btnTrayRight = (Button) findViewById(R.id.RightTrayButton);
        btnTrayRight.setOnClickListener(this);
        mTopInfoBar.loadProfileByNickname();
	    // Must come before UpdateSeedlingTraySeedlings below, whose URL builder reads the tray
	    // number from StateManager rather than mCurrentTrayNum.
	    UpdateTrayNumPref(1);
		Button btnBack = (Button) findViewById(R.id.BackButton);
        btnBack.setOnClickListener(this);
		Button btnPlantSeedlings = (Button) findViewById(R.id.PlantSeedlingsButton);
        btnPlantSeedlings.setOnClickListener(this);
		Button btnStreet = (Button) findViewById(R.id.StreetButton);
        btnStreet.setOnClickListener(this);
	    setTrayCellClickListeners();
		setLowerNavOnClickListeners();
		UpdateSeedlingTraySeedlings();
    }	
	
	/**
	 * Six bottom navigation buttons; onClick opens the matching screen for each and finishes this
	 * one.
	 */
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
     * Registers the six tray cells; onClick maps IDs 01_01 to 02_03 in row order to cell numbers 1
     * to 6, so SeedlingTrayCell_02_01 is cell 4.
     */
    private void setTrayCellClickListeners() {
	    ImageView ivCell_1 = (ImageView) findViewById(R.id.SeedlingTrayCell_01_01);
		ivCell_1.setOnClickListener(this);    
		ImageView ivCell_2 = (ImageView) findViewById(R.id.SeedlingTrayCell_01_02);
		ivCell_2.setOnClickListener(this);    
		ImageView ivCell_3 = (ImageView) findViewById(R.id.SeedlingTrayCell_01_03);
		ivCell_3.setOnClickListener(this);    
		ImageView ivCell_4 = (ImageView) findViewById(R.id.SeedlingTrayCell_02_01);
		ivCell_4.setOnClickListener(this);    
		ImageView ivCell_5 = (ImageView) findViewById(R.id.SeedlingTrayCell_02_02);
		ivCell_5.setOnClickListener(this);    
		ImageView ivCell_6 = (ImageView) findViewById(R.id.SeedlingTrayCell_02_03);
		ivCell_6.setOnClickListener(this);    
    }
	
	/**
	 * Dispatches by view ID: tray arrows change trays in place, navigation buttons start another
	 * activity and finish this one, and tray cells go to PlantSproutInCell.
	 */
	public void onClick(View v) {
    	Intent myIntent;
    	switch (v.getId()){
    	// Left wraps from tray 1 to the last tray: with 3 trays, 1 becomes 3 and 2 becomes 1.
    	case R.id.LeftTrayButton:
    		if (mNumGermTrays >1) {
    			if (mCurrentTrayNum == 1) {
    				mCurrentTrayNum = mNumGermTrays; }
    			else {
       				mCurrentTrayNum = mCurrentTrayNum - 1; }
    			// Order matters: the cells are blanked so the old tray does not linger, and the
    			// new number is stored before UpdateSeedlingTraySeedlings builds its URL from
    			// StateManager.
    			UpdateTrayNumDisplay();
    			ClearSeedlingCells();
    			UpdateTrayNumPref(mCurrentTrayNum);
    			UpdateSeedlingTraySeedlings();	}
    		break;
    	// Right wraps from the last tray back to 1: with 3 trays, 3 becomes 1 and 2 becomes 3.
    	case R.id.RightTrayButton:
    		if (mNumGermTrays >1) {
    			if (mCurrentTrayNum == mNumGermTrays) {
    				mCurrentTrayNum = 1; }
    			else {
       				mCurrentTrayNum = mCurrentTrayNum + 1; }
    			UpdateTrayNumDisplay();
    			ClearSeedlingCells();
    			UpdateTrayNumPref(mCurrentTrayNum);
    			UpdateSeedlingTraySeedlings();	}		
    		break;
    	case R.id.BackButton:
    		myIntent = new Intent(this, MyFarmMain.class);
    		startActivity(myIntent);
    		finish();
    		break;
    	// Street only finishes this activity, so the screen beneath it in the back stack returns.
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
        // Cell numbers follow row order: row 01 holds cells 1 to 3 and row 02 holds cells 4 to 6.
        case R.id.SeedlingTrayCell_01_01:
        	PlantSproutInCell(1);
            break;
        case R.id.SeedlingTrayCell_01_02:
        	PlantSproutInCell(2);
                break;
        case R.id.SeedlingTrayCell_01_03:
        	PlantSproutInCell(3);
            break;
        case R.id.SeedlingTrayCell_02_01:
        	PlantSproutInCell(4);
            break;
        case R.id.SeedlingTrayCell_02_02:
        	PlantSproutInCell(5);
                break;
        case R.id.SeedlingTrayCell_02_03:
        	PlantSproutInCell(6);
                break;

        case R.id.PlantSeedlingsButton:
    		myIntent = new Intent(this, PlotMain.class);
    		startActivity(myIntent);
    		finish();
            break;
    	}
    }
	
	/**
	 * Starts the tray-cell download; its onPostExecute then triggers the sprout list and tray
	 * count requests in turn.
	 */
	private void UpdateSeedlingTraySeedlings() {
		// Get XML data and update the seedling tray display
		String SeedlingTrayURLString = BuildGetSeedlingTraySeedlingsURL();
		try {
			URL url = new URL(SeedlingTrayURLString);
	 		XMLSeedlingTrayListLoader performBackgroundTaskSproutInventory = new XMLSeedlingTrayListLoader();
	 		performBackgroundTaskSproutInventory.execute(url); }
	 	catch (MalformedURLException e) {
	 		// A URL that fails to parse only shows a toast; no request runs and the cells stay as
	 		// they were.
	 		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show(); }
	}
	
	/**
	 * The key is appended as stored while only the nickname goes through Uri.encode, and the tray
	 * number comes from StateManager, so callers must store the tray before calling this.
	 */
	private String BuildGetSeedlingTraySeedlingsURL() {
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getCurrentSeedlingTrayNum());
		String URLBase = "http://www.game-service.example/plantingservices/WS_GetSeedlingsByNickname.aspx?wfkey=";
		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname); 
		URLBase = URLBase + "&traynum=" + strTrayNum; 
		return URLBase;
		}
	
	/**
	 * Only stores the tray number; mCurrentTrayNum and the label are updated separately by the
	 * caller.
	 */
	private void UpdateTrayNumPref(int intTrayNum) {
		mStateManager.setCurrentSeedlingTrayNum(intTrayNum);
	}
	
	/**
	 * The label shows current and total trays, e.g. tray 2 of 3 gives TRAY 2 / 3; it is refreshed
	 * on arrow clicks and when the tray count arrives.
	 */
	private void UpdateTrayNumDisplay() {
		String strWorkingString = "TRAY " + String.valueOf(mCurrentTrayNum) + " / " + String.valueOf(mNumGermTrays);
		TextView tvTrayText = (TextView) findViewById(R.id.TrayNumText);
		tvTrayText.setText(strWorkingString);
	}

	// *****************  clears the array and updates the cell pictures
	private void ClearSeedlingCells() {
		//  initialize the six cells of the seedling tray
		UpdateSeedlingCell(R.id.SeedlingTrayCell_01_01, 0, 1, 0);
		UpdateSeedlingCell(R.id.SeedlingTrayCell_01_02, 0, 2, 0);
		UpdateSeedlingCell(R.id.SeedlingTrayCell_01_03, 0, 3, 0);
		UpdateSeedlingCell(R.id.SeedlingTrayCell_02_01, 0, 4, 0);
		UpdateSeedlingCell(R.id.SeedlingTrayCell_02_02, 0, 5, 0);
		UpdateSeedlingCell(R.id.SeedlingTrayCell_02_03, 0, 6, 0);
		// Clears the various arrays
		for (int i = 0; i < 6; i++ ) {  // zero index ***
			SeedlingCellVarietyArray[i] = 0;
			SeedlingCellSeedStageArray[i] = 0;
			SeedlingCellContentsArray[i] = 0;
		};
	}
	
	/**
	 * Turns one parsed XML row into a cell repaint; the three strings must be decimal integers or
	 * Integer.parseInt throws NumberFormatException. A cell number outside 1 to 6 leaves the
	 * resource ID at 0, and UpdateSeedlingCell then ignores the row.
	 */
	private void UpdateCellNum (String strCellNum, String strStageNum, String strVarietyID) {
		int intCellNumResourceID = 0;
		int intCellNum = Integer.parseInt(strCellNum);
		int intStageNum = Integer.parseInt(strStageNum);
		int intVarietyID = Integer.parseInt(strVarietyID);
		switch (intCellNum) {
		//  update value in the seedling Cell array
		case 1:
			intCellNumResourceID = R.id.SeedlingTrayCell_01_01;
			break;
		case 2:
			intCellNumResourceID = R.id.SeedlingTrayCell_01_02;
			break;
		case 3:
			intCellNumResourceID = R.id.SeedlingTrayCell_01_03;
			break;
		case 4:
			intCellNumResourceID = R.id.SeedlingTrayCell_02_01;
			break;
		case 5:
			intCellNumResourceID = R.id.SeedlingTrayCell_02_02;
			break;
		case 6:
			intCellNumResourceID = R.id.SeedlingTrayCell_02_03;
			break;	}
		UpdateSeedlingCell(intCellNumResourceID, intStageNum, intCellNum, intVarietyID); 
	}
	
	/**
	 * Picks the cell image from the stage and records the cell in the arrays. Stage 0 gives the
	 * empty cutout and stages 5 to 9 give seedling_stage_00 to 04, e.g. stage 7 shows
	 * seedling_stage_02; any other stage keeps the default cutout. A 0 view ID skips both the
	 * arrays and the picture.
	 */
	private void UpdateSeedlingCell(int SeedlingCellID, int SeedlingStageNum, int CellNum, int VarietyID) {
		int SeedlingCutoutShapeResourceID = R.drawable.cutout_germ_step00;
		if (SeedlingCellID != 0) {
			switch (SeedlingStageNum) {
			case 0:
				SeedlingCutoutShapeResourceID = R.drawable.cutout_germ_step00;
				break;
			case 5:
				SeedlingCutoutShapeResourceID = R.drawable.seedling_stage_00;
				break;
			case 6:
				SeedlingCutoutShapeResourceID = R.drawable.seedling_stage_01;
				break;			
			case 7:
				SeedlingCutoutShapeResourceID = R.drawable.seedling_stage_02;
				break;
			case 8:
				SeedlingCutoutShapeResourceID = R.drawable.seedling_stage_03;
				break;
			case 9:
				SeedlingCutoutShapeResourceID = R.drawable.seedling_stage_04;
				break;	} 

			// update the seedling arrays
			SeedlingCellVarietyArray[CellNum-1] = VarietyID;
			SeedlingCellSeedStageArray[CellNum-1] = SeedlingStageNum;
			SeedlingCellContentsArray[CellNum-1] = 1;

			// update the image
			PaintSeedlingCell(SeedlingCellID, SeedlingCutoutShapeResourceID);
		}
	}
	
	/**
	 * Looks the cell view up in the current layout on every call rather than keeping a reference.
	 */
	private void PaintSeedlingCell(int SeedlingCellResourceID, int SeedlingCutoutShapeResourceID) {
		ImageView ivSeedCell = (ImageView) findViewById(SeedlingCellResourceID);
		ivSeedCell.setImageResource(SeedlingCutoutShapeResourceID);
	}
	
	
	/**
	 * Empty cell: plant the sprout variety StateManager holds as selected. Occupied cell: store
	 * the dialog type and cell number in StateManager, then open SproutSeedlingDetailDialog on top
	 * of this screen without finishing it.
	 */
	private void PlantSproutInCell(int intCellNum) {
		int intVarietyID = 0;
		// Relies on the occupied flags from the last tray reply; before that reply arrives every
		// cell reads as empty.
		if (SeedlingCellContentsArray[intCellNum-1] == 0) {
			intVarietyID = mStateManager.getCurrentSproutVarietyID();
			UpdatePlantSeedling(intCellNum, intVarietyID);
		}
		else {
			mStateManager.setCurrentSproutSeedlingDialogType("SEEDLING");
			mStateManager.setCurrentSeedlingCellNum(intCellNum);
			Intent myIntent = new Intent(this, SproutSeedlingDetailDialog.class);
			startActivity(myIntent);
		}
	}
	
	/**
	 * The planting reply is read by the same loader as a tray listing, so its CellNum, VarietyID,
	 * StageNum or ReturnCode elements repaint cells, and the loader's chain then refreshes the
	 * sprout list and tray count. Cells are not blanked first, so cells absent from the reply keep
	 * their current picture.
	 */
	private void UpdatePlantSeedling(int intCellNum, int intVarietyID) {
		// Calls the web service to plant a seedling and reload the tray
		String PlantSeedlingURLString = GetPlantSeedlingURL(intCellNum, intVarietyID);
		try {
			URL url = new URL(PlantSeedlingURLString);
			XMLSeedlingTrayListLoader performBackgroundTaskRetrieveData = new XMLSeedlingTrayListLoader();
	 		performBackgroundTaskRetrieveData.execute(url); }
	 	catch (MalformedURLException e) {
	 		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show(); }
	}
	
	/**
	 * Besides the target tray and cell, the request names the sprout by its variety and by the
	 * germination tray and slot StateManager holds for it.
	 */
	private String GetPlantSeedlingURL(int intCellNum, int intVarietyID) {
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getCurrentSeedlingTrayNum());
		String strVarietyID = String.valueOf(intVarietyID);
		String strCellNum = String.valueOf(intCellNum);
		String strGermTrayNum = String.valueOf(mStateManager.getCurrentSproutTrayNum());
		String strGermSlotNum = String.valueOf(mStateManager.getCurrentSproutSlotNum());
		String URLBase = "http://www.game-service.example/plantingservices/WS_PlantSeedlingByNickname.aspx?wfkey=";
		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname); 
		URLBase = URLBase + "&traynum=" + strTrayNum;
		URLBase = URLBase + "&cellnum=" + strCellNum;
		URLBase = URLBase + "&varietyid=" + strVarietyID;				
		URLBase = URLBase + "&germtraynum=" + strGermTrayNum;		
		URLBase = URLBase + "&germslotnum=" + strGermSlotNum;
		return URLBase;
	}

	/**
	 * Shows a non-cancellable message; with endFlag true its OK button finishes the activity,
	 * otherwise OK only closes the dialog.
	 */
	private void displayDialog(String message, final boolean endFlag) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if (endFlag == true) {
    		builder.setMessage(message)
    				.setCancelable(false)
    				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						finish(); }});}
    	else {
       		builder.setMessage(message)
       				.setCancelable(false)
       				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       					public void onClick(DialogInterface dialog, int id) {
       						// return to this screen, no return value or operation
       						}});}
       	AlertDialog alert = builder.create();
    	alert.show();
	}

	/**
	 * Second link of the refresh chain, called from XMLSeedlingTrayListLoader.onPostExecute.
	 */
	private void SynchSproutList() {
		// Get XML data and update the sproutlist
		String SproutInventoryURLString = BuildGetInventorySproutsURL();
		try {
			URL url = new URL(SproutInventoryURLString);
	 		XMLSproutInventoryListLoader performBackgroundTaskSproutInventory = new XMLSproutInventoryListLoader();
	 		performBackgroundTaskSproutInventory.execute(url); }
	 	catch (MalformedURLException e) {
	 		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show(); }
	}

	/**
	 * The sprout inventory request carries only the encoded nickname, with no key parameter.
	 */
	private String BuildGetInventorySproutsURL() {
		String strNickname = mStateManager.getCurrentNickname();
		String URLBase = "http://www.game-service.example/profileservices/WS_GetSproutInventoryByNickname.aspx?nickname=";
		URLBase = URLBase + Uri.encode(strNickname); 
		return URLBase;
	}

	/**
	 * Last link of the refresh chain, started from XMLSproutInventoryListLoader.onPostExecute.
	 */
	private void GetNumTrays() {
		// Get XML data and update the number of trays
		String NumTraysURLString = BuildGetNumTraysURL();
		try {
			URL url = new URL(NumTraysURLString);
			XMLNumTraysLoader performBackgroundTaskNumTrays = new XMLNumTraysLoader();
	 		performBackgroundTaskNumTrays.execute(url); }
		catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show(); }
		} 
	 
	private String BuildGetNumTraysURL() {
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String URLBase = "http://www.game-service.example/profileservices/WS_GetNumSeedlingTraysByNickname.aspx?wfkey=";
		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname); 
		return URLBase;
	}
	
	/**
	 * Reads the tray count from NumTrays text; strNumTrays is written on the worker thread and
	 * read in onPostExecute, which AsyncTask runs on the UI thread after doInBackground returns.
	 */
	private class XMLNumTraysLoader extends AsyncTask <URL, String, String> {
		String strNumTrays;
		
		@Override
		protected void onPreExecute() {
		};

		/**
		 * Opening the stream and parsing both happen here; any exception becomes the failure
		 * string that onPostExecute checks.
		 */
		protected String doInBackground(URL... urls) {
			try {
				URL url = urls[0]; 
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(url.openStream(), null);
				publishProgress("Parsing...");
				strNumTrays = "1";  // default when the XML holds no tray count
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// After a NumTrays start tag, next() moves onto its text; a later NumTrays
						// element overwrites an earlier one.
						if (parser.getName().equals("NumTrays")) {
							eventType = parser.next();
							Log.e("XML", "NumTrays = " + parser.getText());
							strNumTrays = parser.getText(); }
							break; }
					eventType = parser.next(); }
				
				}
			catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure."; }
			return "Done..."; // return value from here "passed on as the parameter of onPostExecute"
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// provide user feedback from background thread "call is made from doInBackground"
			super.onProgressUpdate(values);
		}
		
		/**
		 * Turns the traffic light black even though this task never set it green; on success it
		 * stores the tray count and refreshes the label.
		 */
		@Override
		protected void onPostExecute(String result) {
			//  update the user interface with the results of the background thread
	  		mTopInfoBar.UpdateTrafficMonitor("black");
			// Failure leaves mNumGermTrays unchanged; otherwise the text must be a plain integer
			// for Integer.parseInt.
			if ("Finished with failure.".equals(result)) {
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
				return;
			}
			mNumGermTrays = Integer.parseInt(strNumTrays);
			UpdateTrayNumDisplay();
		}
		
		@Override
		protected void onCancelled() {
			Log.e("Net", "Async task Cancelled");
		}
		};
		// ===========================================	
		// Worker thread that parses the data stream
		private class XMLSeedlingTrayListLoader extends AsyncTask <URL, String, String> {
			/**
			 * Parsing state for one reply; each task instance runs once, so these start fresh per
			 * request. mapfield becomes 3 when a StageNum or ReturnCode is read, signalling that
			 * the current cell values should be stored.
			 */
			int mapfield = 0;
			String strCellNum = "";
			String strVarietyID = "";
			String strStageNum = "";
			/**
			 * Up to six rows of cell number, stage and variety ID as text; unused rows stay null
			 * and are skipped in onPostExecute.
			 */
			String[][] CellsArray= new String [6][3];  
			/**
			 * Stays VOID unless the reply has a ReturnCode element; only NODATA is acted on.
			 */
			String strReturnCode = "VOID"; 
			int intCellCount = 0;
			
		    /**
		     * Green traffic light while a request is in flight; onPostExecute turns it black.
		     */
		    @Override
		    protected void onPreExecute() { 
		    	//  update the user interface with any initialization chores
		  		mTopInfoBar.UpdateTrafficMonitor("green");
		    };

			/**
			 * Walks every element keeping the latest CellNum, VarietyID and StageNum; an entry is
			 * stored when its StageNum arrives, so StageNum must follow the entry's other two
			 * elements.
			 */
			protected String doInBackground(URL... urls) {
				try {
					URL url = urls[0]; 
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(url.openStream(), null);
					publishProgress("Parsing...");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagname = parser.getName();
							if (tagname.equals("CellNum")) {
								eventType = parser.next();
								Log.e("XMLList", "CellNum = " + parser.getText());
								strCellNum = parser.getText();
								mapfield = 1; }
							if (tagname.equals("VarietyID")) {
								eventType = parser.next();
								Log.e("XMLList", "VarietyID = " + parser.getText());
								strVarietyID = parser.getText();
								mapfield = 2; }
							if (tagname.equals("StageNum")) {
								eventType = parser.next();
								Log.e("XMLList", "StageNum = " + parser.getText());
								strStageNum = parser.getText();
								mapfield = 3; }
							if (tagname.equals("ReturnCode")) {
								eventType = parser.next();
								Log.e("XMLList", "ReturnCode = " + parser.getText());
								strReturnCode = parser.getText();
								mapfield = 3; }}
							
						// process data from this entry
						if (mapfield == 3) { 
							if (strCellNum != "") {
								CellsArray[intCellCount][0] = strCellNum;
								CellsArray[intCellCount][1] = strStageNum;
								CellsArray[intCellCount][2] = strVarietyID;
								intCellCount = intCellCount + 1; } 
							mapfield = 0 ; }
						eventType = parser.next();
						}
					}
				catch (Exception e) {
					Log.e("Net", "Failed in parsing XML", e);
					return "Finished with failure."; }
				return "Done..."; // return value from here "passed on as the parameter of onPostExecute"
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				// provide user feedback from background thread "call is made from doInBackground"
				super.onProgressUpdate(values);
			}
			
			/**
			 * Runs on the UI thread whether parsing succeeded or not: NODATA blanks the tray,
			 * otherwise each stored row is repainted, leaving cells absent from the reply
			 * untouched. The sprout list refresh follows in both cases.
			 */
			@Override
			protected void onPostExecute(String result) {
		  		mTopInfoBar.UpdateTrafficMonitor("black");
		  		// Update the graphical seedling cells
		    	if (strReturnCode.compareTo("NODATA") == 0) {
		    		ClearSeedlingCells(); }	
				else {
					for (int i = 0; i < 6; i++){  // zero index ***
						if (CellsArray[i][0] != null) {
							UpdateCellNum(CellsArray[i][0], CellsArray[i][1], CellsArray[i][2]);
						}	
					}
				}
				//  Sync the sprout list with the XML data
		    	SynchSproutList();
		    }
			
			@Override
			protected void onCancelled() {
				Log.e("Net", "Async task Cancelled");
			}
		};
		/////////////////////////
		// Worker thread that parses the data stream
		private class XMLSproutInventoryListLoader extends AsyncTask <URL, String, String> {
			/**
			 * map collects the current sprout's values and is moved into mylist when its
			 * LightFactor arrives, so LightFactor must be the last element of each entry.
			 */
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			SproutInventoryAdapter sproutinventoryadapter;
			int mapfield = 0;
			String strSproutImageResourceID = "";
			String strQualityStarImageResourceID = "";

		    @Override
		    protected void onPreExecute() { 
		    	//  update the user interface with any initialization chores
		  		mTopInfoBar.UpdateTrafficMonitor("green");
		    };

			/**
			 * Builds one map per sprout with keys matching fieldData below, then creates the
			 * adapter on the worker thread; a parse failure returns before the adapter exists.
			 */
			protected String doInBackground(URL... urls) {
				try {
					URL url = urls[0]; 
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(url.openStream(), null);
					publishProgress("Parsing...");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagname = parser.getName();
							if (tagname.equals("VarietyID")) {
								eventType = parser.next();
								Log.e("XMLList", "VarietyID = " + parser.getText());
								map.put("VarietyID",parser.getText());
								mapfield = 1; }
							if (tagname.equals("VarietyName")) {
								eventType = parser.next();
								Log.e("XMLList", "VarietyName = " + parser.getText());
								map.put("VarietyName",parser.getText());
								mapfield = 2; }
							if (tagname.equals("DifficultyLevel")) {
								eventType = parser.next();
								Log.e("XMLList", "DifficultyLevel = " + parser.getText());
								// Difficulty is shown with an L prefix, e.g. 3 becomes L3.
								map.put("DifficultyLevel","L" + parser.getText());
								mapfield = 3; }
							if (tagname.equals("PotencyLevel")) {
								eventType = parser.next();
								Log.e("XMLList", "PotencyLevel = " + parser.getText());
								// PotencyLevel is stored as an image resource ID string chosen by
								// ImageSwitchBox, under the QualityStarImage key.
								strQualityStarImageResourceID = mImageSwitchBox.QualityStarImageSwitchBox(parser.getText());
								map.put("QualityStarImage", strQualityStarImageResourceID);
								mapfield = 4; }
							if (tagname.equals("TrayNum")) {
								eventType = parser.next();
								Log.e("XMLList", "TrayNum = " + parser.getText());
								map.put("TrayNum",parser.getText());
								mapfield = 5; }
							if (tagname.equals("CellNum")) {
								eventType = parser.next();
								Log.e("XMLList", "CellNum = " + parser.getText());
								// The sprout's CellNum is stored under SlotNum, the key the
								// adapter maps to the slot column.
								map.put("SlotNum", parser.getText());
								mapfield = 6; }
							if (tagname.equals("HydrationFactor")) {
								eventType = parser.next();
								Log.e("XMLList", "HydrationFactor = " + parser.getText());
								map.put("HydrationFactor", parser.getText());
								mapfield = 7; }
							if (tagname.equals("LightFactor")) {
								eventType = parser.next();
								Log.e("XMLList", "LightFactor = " + parser.getText());
								map.put("LightFactor", parser.getText());
								mapfield = 8; }}
						eventType = parser.next();
							
						// process data from this entry
						if (mapfield == 8) {  // last item received
			       			// Every entry gets the same final germination-step picture, stored as
			       			// a resource ID string like the quality image.
			       			strSproutImageResourceID = String.valueOf(R.drawable.cutout_germ_step04); // germ step final
		        			map.put("SproutImage",strSproutImageResourceID);
			    			mylist.add(map);  //adds current map to the arraylist
			    			// A fresh map is needed because the finished one now lives inside
			    			// mylist.
			    			map = new HashMap<String, String>(); //to create a new hashmap
			    			mapfield = 0 ; }
						}
					} 
				catch (Exception e) {
					Log.e("Net", "Failed in parsing XML", e);
					return "Finished with failure."; }

    	        // Keys and view IDs pair by position: SproutImage fills R.id.SproutImage,
    	        // QualityStarImage fills R.id.QualityRatingImage, and so on across all eight.
    	        String[] fieldData = new String[] {"SproutImage", "VarietyName", "DifficultyLevel", "HydrationFactor","LightFactor","TrayNum","SlotNum","QualityStarImage"};
    		    sproutinventoryadapter = new SproutInventoryAdapter(mActivity, SeedlingTrayMain.this, mylist, R.layout.sproutinventory_row, fieldData,
    		    		new int[] {R.id.SproutImage, R.id.Variety_Name_Cell, R.id.DiffLevel_Cell, R.id.Hydro_Factor_Amount_Cell, R.id.Light_Factor_Amount_Cell, R.id.Tray_Amount_Cell, R.id.Slot_Amount_Cell, R.id.QualityRatingImage});		
				return "Done..."; // return value from here "passed on as the parameter of onPostExecute"
				}
			
			@Override
			protected void onProgressUpdate(String... values) {
				// provide user feedback from background thread "call is made from doInBackground"
				super.onProgressUpdate(values);
			}
			
			/**
			 * After a failure sproutinventoryadapter is still null, so setAdapter leaves the list
			 * empty; the tray count request runs either way.
			 */
			@Override
			protected void onPostExecute(String result) {
		  		mTopInfoBar.UpdateTrafficMonitor("black");
				SproutInventoryList.setAdapter(sproutinventoryadapter);
				// A tapped row only has its position recorded in the adapter.
				SproutInventoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {        
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	sproutinventoryadapter.setSelectedPosition(position);   
	                }
				});
		    	//  need to get num trays data for the tray tool bar
				GetNumTrays();
		    }
			
			@Override
			protected void onCancelled() {
				Log.e("Net", "Async task Cancelled");
			}
		};
	
}
