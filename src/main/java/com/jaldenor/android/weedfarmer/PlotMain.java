/*
 * Shows one plant tray of a grow room as four plant cells and six gear slots, and lets the player
 * switch trays, plant a selected seedling into an empty cell, open a planted cell, and choose gear
 * while all cells are empty. onCreate picks a layout from the screen size, creates the
 * StateManager and wires every button and cell to onClick. onResume clears the cells and starts
 * web requests for the tray count, plants, gear and seedling inventory; each AsyncTask loader
 * parses XML off the UI thread and repaints in onPostExecute. The loaders share activity state:
 * PlantCellContentsArray decides whether gear may change, and OKToPlantFlag, set by the gear
 * loader, decides whether planting is allowed.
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

public class PlotMain extends Activity implements View.OnClickListener {

	// Set Defaults
	public static final int DEFAULT_DRAWABLE_ID = R.drawable.spacer;
	/**
	 * Written only by XMLTrayGearListLoader.onPostExecute: true when the light, pump and reservoir
	 * supply ids are all non-zero. Gates ProcessPlantPlotPress and picks the plant-cell highlight
	 * colour.
	 */
	private boolean OKToPlantFlag = false;
	/**
	 * Sum of the LightFactor values of the plants in the current tray, written by the plant
	 * loader, or 0 on a NODATA reply.
	 */
	private int mPlantsInPlotLight = 0;
	/**
	 * Sum of the HydrationFactor values of the plants in the current tray, set alongside
	 * mPlantsInPlotLight.
	 */
	private int mPlantsInPlotWater = 0;
	/**
	 * Tray count from XMLNumTraysLoader. It starts at 1, so the tray buttons do nothing until the
	 * service reports more than one tray.
	 */
	private int mNumGermTrays = 1;
	/**
	 * One-based number of the tray on screen. The tray buttons wrap it within 1..mNumGermTrays.
	 */
	private int mCurrentTrayNum = 1;
	/**
	 * Layout resource chosen in onCreate. Zero means the screen size matched no layout, and
	 * onResume then returns at once.
	 */
	private int RunLayout = 0;

	private int width;
	private int height;
	// Screen Handles
	StateManager mStateManager;

		// Cell Array Keepers
		private int[] PlantCellVarietyArray = new int[4];
		/**
		 * Per-cell stage numbers, indexed by cell number minus one, like the other two cell
		 * arrays.
		 */
		private int[] PlantCellSeedStageArray = new int[4];
		/**
		 * 1 for a cell whose stage matched a plant stage in UpdatePlotCell, 0 otherwise.
		 * arePlantPlotsEmpty and ProcessPlantPlotPress read it to tell empty cells from planted
		 * ones.
		 */
		private int[] PlantCellContentsArray = new int[4];
		
		/**
		 * Request code that tags the gear selector launch, so onActivityResult can recognise its
		 * result.
		 */
		static final int GEAR_SELECTOR_DIALOG_REQUEST = 99077;

		    //Grid View Fields
			int[] layoutResIDs =  {
				    R.id.SeedlingImage,
				    R.id.Variety_Name_Cell,
				    R.id.DiffLevel_Cell,
				    R.id.Hydro_Factor_Amount_Cell,
				    R.id.Light_Factor_Amount_Cell,
				    R.id.QualityRatingImage,
			};


		// Screen Fields
			// Text Fields
			TextView mStatus = null;
			// List Views
			ListView SeedlingInventoryList = null;
			// Misc
			ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
			/**
			 * Built during field initialisation with this activity. It reloads the profile in
			 * setContentViewMain and onResume, and the loaders switch its traffic monitor.
			 */
			TopInfoBar mTopInfoBar = new TopInfoBar(this);
			/**
			 * Outer-activity reference used from inner classes to launch the gear selector and
			 * build the adapter.
			 */
			Activity mActivity  = this;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout choice by pixel size, for example: 320 wide gives plotmain_480; 480x800 gives
		// plotmain_800; 480x854 gives plotmain_854; 600 wide gives the large layout. 480x640, or
		// any width from 321 to 479, leaves RunLayout at 0.
		super.onCreate(savedInstanceState);

		// Check DISPLAY
		WindowManager w = getWindowManager();
	    Display d = w.getDefaultDisplay();    
	    width = d.getWidth();    
	    height = d.getHeight();
	    
	    if (width<=320)
	    {
	    RunLayout= R.layout.plotmain_480;
	    }
	    if (width==480)
	    {
	    	if (height==800)
	    	{
	    		RunLayout= R.layout.plotmain_800;
	    	}
	    	if (height==854)
	    	{
	    		RunLayout= R.layout.plotmain_854;
	    	}
	    }
	    if (width>480)
	    {
	    RunLayout= R.layout.plotmain_large_rez;
	    }
	    // Unsupported screen: a blank layout and a dialog whose OK closes the activity. Returning
	    // here skips creating mStateManager, which is why onResume checks RunLayout first.
	    if (RunLayout==0)
	    {
			setContentView(R.layout.blank);
			displayDialog("This device is not supported.", true);  //RESOLUTION NOT SUPPORTED
			return;
	    }


	    // Load State Manager
		mStateManager = new StateManager(this);


		// Load Layout
		Initializer();
		
		// Each creation resets the seedling selection and the chosen plant plot to the -1 / "NONE"
		// sentinels. GetPlantPlantURL later sends the seedling tray and cell from these fields.
		mStateManager.setCurrentSeedlingTrayNum(-1);
		mStateManager.setCurrentSeedlingCellNum(-1);
		mStateManager.setCurrentSeedlingVarietyID(-1);
		mStateManager.setCurrentSeedlingVarietyName("NONE");
		mStateManager.setCurrentPlantPlotNum(-1);
		

	}


	@Override
	public void onPause() {
	   super.onPause();
	 }

		@Override
		public void onResume() {
			  super.onResume();
			  // RunLayout == 0 means onCreate returned before mStateManager existed, so every call
			  // below would fail.
			  if (RunLayout == 0) return; // no layout: only the closing dialog shows
			  // Update TopInfoBar
			  mTopInfoBar.loadProfileByNickname();
			  // The tray number comes from StateManager, where the tray buttons save it, so the
			  // last chosen tray survives leaving and reopening this screen.
			  mCurrentTrayNum = mStateManager.getCurrentPlantTrayNum();
			  // Starts four independent AsyncTasks (tray count, plants, gear, seedlings). Each
			  // repaints its own part of the screen in onPostExecute when its reply arrives.
			  GetNumTrays();
				// Clear Screen & Synch with Remote		
				ClearPlotCells();
				// Cells are cleared just before, so the plant loader starts from empty arrays and
				// fills only the cells it returns.
				UpdatePlantPlots();
				UpdateGizmos();

				// Synch InventoryList
				SynchSeedlingInventoryList();
		}

	private void Initializer()
	{
	    // Inflates the chosen layout and wires all listeners. This must run before any
	    // findViewById below.
	    setContentViewMain(RunLayout);
	    
	    
	    // On 800-pixel-high screens the overhead background is cut to its top-left 480x800 area.
	    // Bitmap.createBitmap throws IllegalArgumentException if the decoded image is smaller than
	    // that.
	    if (height==800)
	    {
	    TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
	    Bitmap croppedBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_growroom_overhead));
	    croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, 480, 800);
		Drawable bmd = new BitmapDrawable(croppedBitmap);
	    mLayout.setBackgroundDrawable(bmd);
	    }

	}


	public void setContentViewMain(int LayoutResource)
	{
		// Every findViewById below depends on this layout. All the ids must exist in each of the
		// four plotmain layouts, or the setOnClickListener calls throw NullPointerException.
		setContentView(LayoutResource);


		// ListViews
		SeedlingInventoryList = (ListView)findViewById(R.id.SeedlingInventoryList);


		// Clear Screen & Synch with Remote		
		ClearPlotCells();

		// Tray Buttons
		Button btnTrayLeft = (Button) findViewById(R.id.LeftTrayButton);
		btnTrayLeft.setOnClickListener(this);

		Button btnTrayRight = (Button) findViewById(R.id.RightTrayButton);
		btnTrayRight.setOnClickListener(this);

			// Update TopInfoBar
			mTopInfoBar.loadProfileByNickname();


		// Top Nav Buttons
		Button btnBack = (Button) findViewById(R.id.BackButton);
		btnBack.setOnClickListener(this);

		Button btnWeedMarket = (Button) findViewById(R.id.WeedMarketButton);
		btnWeedMarket.setOnClickListener(this);

		Button btnStreet = (Button) findViewById(R.id.StreetButton);
		btnStreet.setOnClickListener(this);



		// Lower Nav Buttons
		setLowerNavOnClickListeners();
		// Plot cells and gear slots all report to onClick, which tells them apart by view id.
		setPlotCellClickListeners();
		setGizmoCellClickListeners();




    }


	private void setLowerNavOnClickListeners() {
		// Nav Buttons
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


	private void setPlotCellClickListeners() {
		ImageView ivPlantOne = (ImageView) findViewById(R.id.PlantOne);
		ivPlantOne.setOnClickListener(this);

		ImageView ivPlantTwo = (ImageView) findViewById(R.id.PlantTwo);
		ivPlantTwo.setOnClickListener(this);
		
		ImageView ivPlantThree = (ImageView) findViewById(R.id.PlantThree);
		ivPlantThree.setOnClickListener(this);
		
		ImageView ivPlantFour = (ImageView) findViewById(R.id.PlantFour);
		ivPlantFour.setOnClickListener(this);
		
	}


	private void setGizmoCellClickListeners() {
		ImageView ivGizmoSlotOne = (ImageView) findViewById(R.id.GizmoSlotOne);
		ivGizmoSlotOne.setOnClickListener(this);

		ImageView ivGizmoSlotTwo = (ImageView) findViewById(R.id.GizmoSlotTwo);
		ivGizmoSlotTwo.setOnClickListener(this);
		
		ImageView ivGizmoSlotThree = (ImageView) findViewById(R.id.GizmoSlotThree);
		ivGizmoSlotThree.setOnClickListener(this);
		
		ImageView ivLightSlot = (ImageView) findViewById(R.id.LightSlot);
		ivLightSlot.setOnClickListener(this);

		ImageView ivPumpSlot = (ImageView) findViewById(R.id.PumpSlot);
		ivPumpSlot.setOnClickListener(this);
		
		ImageView ivReservoirSlot = (ImageView) findViewById(R.id.ReservoirSlot);
		ivReservoirSlot.setOnClickListener(this);
		
	}


	/**
	 * Gear pictures go in the slot's background, while setGearSlotsPressImage puts the green or
	 * red highlight in the foreground image, so the two layers don't overwrite each other. A
	 * resource id of 0 removes the background, which is how UpdateGizmos blanks the slots.
	 */
	private void updateGizmoSlotDisplay(int intGizmoSlotResource, int intImageResource) {
		ImageView ivSlot = (ImageView) findViewById(intGizmoSlotResource);
		ivSlot.setBackgroundResource(intImageResource);

	}


	/**
	 * Shows "plants/plot" for light and for hydration. For example, planted light total 7 against
	 * a tray light capacity of 10 reads "7/10". The plant totals come from the plant loader and
	 * the capacities from the gear loader, through StateManager, so whichever finishes last shows
	 * both current values.
	 */
	private void updateLightHydroFactorText() {
		String workingString;
		
		int intPlantsLightFactor = mStateManager.getCurrentPlotPlantsLightFactor();
		int intPlantsHydroFactor = mStateManager.getCurrentPlotPlantsHydroFactor();
		int intPlotLightFactor = mStateManager.getCurrentPlotLightFactor();
		int intPlotHydroFactor = mStateManager.getCurrentPlotHydroFactor();
		
		// Light Text
		TextView tvFactorText = (TextView) findViewById(R.id.LightFactorText);    	
    	workingString = String.valueOf(intPlantsLightFactor) + "/" + String.valueOf(intPlotLightFactor);

    	tvFactorText.setText(workingString);		

    	// Hydro Text  	 
		TextView tvHydroFactorText = (TextView) findViewById(R.id.HydroFactorText);    	
    	workingString = String.valueOf(intPlantsHydroFactor) + "/" + String.valueOf(intPlotHydroFactor);

    	tvHydroFactorText.setText(workingString);		
		
	}


	/**
	 * All six slots are blanked first. The gear loader's onPostExecute then paints the supply
	 * images and highlights once the reply arrives.
	 */
	private void UpdateGizmos() {
		// But Now Clear First
		UpdateGearDisplay(0,0,0,0,0,0);

    	String TrayGearURLString = BuildGetTrayGearURL();
    	try { new XMLTrayGearListLoader().execute(new URL(TrayGearURLString)); }
    	catch (MalformedURLException e)
    	{Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();}
		
	}


	/**
	 * Read-only query: it carries the URL-encoded nickname and the tray number from StateManager,
	 * with no wfkey.
	 */
	private String BuildGetTrayGearURL() {
		String URLBase = "";
		// Get State Data
		String strNickname = mStateManager.getCurrentNickname();
		String strTrayNum = String.valueOf(mStateManager.getCurrentPlantTrayNum());
		URLBase = "http://www.growgame-services.example/plantingservices/WS_GetPlantTrayInfo.aspx?";
		URLBase = URLBase + "nickname=" + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		return URLBase;
	}

	
	
	
	
	/**
	 * The set-gear reply is parsed by the same gear loader, so the slots, the OK-to-plant flag and
	 * the factors refresh from the server's answer to the change.
	 */
	private void SelectGearIntoSlot(String strPosition, String strSupplyID)
	{
    	String TrayGearURLString = BuildSetGearSlotTrayURL(strPosition, strSupplyID);
    	try { new XMLTrayGearListLoader().execute(new URL(TrayGearURLString)); }
    	catch (MalformedURLException e)
    	{Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();}

    	
	}


	/**
	 * Position is one of the GIZMO_* strings from ProcessGearPress and supplyid comes from the
	 * selector result. Only the nickname is URL-encoded.
	 */
	private String BuildSetGearSlotTrayURL(String strPosition, String strSupplyID) {
		String URLBase = "";
		// Get State Data
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getCurrentPlantTrayNum());

		URLBase = "http://www.growgame-services.example/plantingservices/WS_SetGearSlotByTrayNickname.aspx?";
		URLBase = URLBase + "wfkey=" + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		URLBase = URLBase + "&position=" + strPosition;
		URLBase = URLBase + "&supplyid=" + strSupplyID;
		
		return URLBase;
	}


	/**
	 * Arguments map in order to gizmo one, two, three, light, pump and reservoir. Each value is a
	 * drawable id, or 0 to clear the slot.
	 */
	private void UpdateGearDisplay(int intGizmoOneImageID, int intGizmoTwoImageID,
			int intGizmoThreeImageID, int intLightImageID, int intPumpImageID, int intReservoirImageID) {
		
		updateGizmoSlotDisplay(R.id.GizmoSlotOne, intGizmoOneImageID);
		updateGizmoSlotDisplay(R.id.GizmoSlotTwo, intGizmoTwoImageID);
		updateGizmoSlotDisplay(R.id.GizmoSlotThree, intGizmoThreeImageID);
		updateGizmoSlotDisplay(R.id.LightSlot, intLightImageID);
		updateGizmoSlotDisplay(R.id.PumpSlot, intPumpImageID);
		updateGizmoSlotDisplay(R.id.ReservoirSlot, intReservoirImageID);
		
	}


	/**
	 * Every clickable view on the screen arrives here and is dispatched on its view id.
	 */
	public void onClick(View v) {
    	Intent myIntent;

    	switch(v.getId()) {

	    	// Left steps back and wraps: with 3 trays, tray 1 goes to 3 and tray 2 goes to 1. With
	    	// one tray it does nothing.
	    	case R.id.LeftTrayButton :
	    		if (mNumGermTrays>1)
	    		{
		    		if (mCurrentTrayNum==1)
		    		{
		    		mCurrentTrayNum = mNumGermTrays;
		    		}
		    		else
		    		{
				    mCurrentTrayNum = mCurrentTrayNum-1;
		    		}
		    	UpdateTrayNumDisplay();
		    	//Go To Get Stats for this Tray
		    	ClearPlotCells();
		    	// The new tray is saved before the refresh calls because their URL builders read
		    	// the tray number from StateManager, not from mCurrentTrayNum.
		    	UpdateTrayNumPref(mCurrentTrayNum);
				UpdatePlantPlots();
				UpdateGizmos();
	    		}
	    	    break;

	    	// Right steps forward and wraps: with 3 trays, tray 3 goes to 1.
	    	case R.id.RightTrayButton :
	    		if (mNumGermTrays>1)
	    		{
		    		if (mCurrentTrayNum==mNumGermTrays)
		    		{
		    			mCurrentTrayNum = 1;
		    		}
		    		else
		    		{
		    			mCurrentTrayNum = mCurrentTrayNum+1;
		    		}
		    	UpdateTrayNumDisplay();
		    	//Go To Get Stats for this Tray
		    	ClearPlotCells();
		    	UpdateTrayNumPref(mCurrentTrayNum);
				UpdatePlantPlots();
				UpdateGizmos();
	    		}
	    	    break;
	    	    
	    	// Top Nav Buttons
	    	case R.id.BackButton :
		    	// Every navigation target is started and this activity then finishes, so it is not
		    	// left on the back stack.
		    	myIntent = new Intent(PlotMain.this, MyFarmMain.class);
		    	PlotMain.this.startActivity(myIntent);	    	    
				finish();
				break;

	    	case R.id.WeedMarketButton :
		    	myIntent = new Intent(PlotMain.this, WeedMarketMain.class);
		    	PlotMain.this.startActivity(myIntent);	    	    
				finish();
				break;

	    	// Street only finishes, returning to whatever activity is beneath this one.
	    	case R.id.StreetButton :


				  finish();
				break;
				
	    	// Bottom Nav Buttons
	    	case R.id.NBMyFarmButton :
		    	myIntent = new Intent(PlotMain.this, MyFarmMain.class);
		    	PlotMain.this.startActivity(myIntent);	    	    
				finish();
	    	    break;

	    	case R.id.NBWeedMarketButton :
		    	myIntent = new Intent(PlotMain.this, WeedMarketMain.class);
		    	PlotMain.this.startActivity(myIntent);	    	    
				finish();
	    	    break;

	    	case R.id.NBGrowClubButton :
		    	myIntent = new Intent(PlotMain.this, GrowClubMain.class);
		    	PlotMain.this.startActivity(myIntent);	    	    
				finish();
	    	    break;

	    	case R.id.NBSeedExchangeButton :
		    	myIntent = new Intent(PlotMain.this, SeedExchangeMain.class);
		    	PlotMain.this.startActivity(myIntent);	    	    
				finish();
	    	    break;

	    	case R.id.NBRealEstateOfficeButton :
		    	myIntent = new Intent(PlotMain.this, RealestateMain.class);
		    	PlotMain.this.startActivity(myIntent);	    	    
				finish();
	    	    break;

	    	case R.id.NBGrowStoreButton :
		    	myIntent = new Intent(PlotMain.this, GrowStoreMain.class);
		    	PlotMain.this.startActivity(myIntent);	    	    
				finish();
	    	    break;

	    	// Gear Slots
	    	case R.id.GizmoSlotOne :
	    		ProcessGearPress(R.id.GizmoSlotOne, "GIZMO");
		    	break;

	    	case R.id.GizmoSlotTwo :
	    		ProcessGearPress(R.id.GizmoSlotTwo, "GIZMO");
		    	break;

	    	case R.id.GizmoSlotThree :
	    		ProcessGearPress(R.id.GizmoSlotThree, "GIZMO");
		    	break;

	    	case R.id.LightSlot :
	    		ProcessGearPress(R.id.LightSlot, "LIGHT");
		    	break;

	    	case R.id.PumpSlot :
	    		ProcessGearPress(R.id.PumpSlot, "PUMP");
		    	break;

	    	case R.id.ReservoirSlot :
	    		ProcessGearPress(R.id.ReservoirSlot, "RESERVOIR");
		    	break;

			// Cells are numbered 1 to 4 to match the CellNum values the plant service returns.
			case R.id.PlantOne :
				ProcessPlantPlotPress(1);

				break;

			case R.id.PlantThree :
				ProcessPlantPlotPress(3);

				break;

			case R.id.PlantTwo :
				ProcessPlantPlotPress(2);

				break;

			case R.id.PlantFour :
				ProcessPlantPlotPress(4);

				break;

	    	}
	    }


	/**
	 * Gear may only change while all four cells are empty; otherwise a press does nothing (the
	 * slots are then shown red). The slot id becomes a position string, and the position and gear
	 * type are stored in StateManager for the selector and for onActivityResult.
	 */
	protected void ProcessGearPress(int intGearResourceID, String strGearType) {
		// If Plots are Empty Launch Selector
		String strResourcePosition = "NONE";
		
		if (arePlantPlotsEmpty())
		{
			switch (intGearResourceID)
			{
    		case R.id.GizmoSlotOne :
    			strResourcePosition = "GIZMO_ONE";
		    	break;

	    	case R.id.GizmoSlotTwo :
    			strResourcePosition = "GIZMO_TWO";
		    	break;

	    	case R.id.GizmoSlotThree :
    			strResourcePosition = "GIZMO_THREE";
		    	break;

	    	case R.id.LightSlot :
    			strResourcePosition = "GIZMO_LIGHT";
		    	break;

	    	case R.id.PumpSlot :
    			strResourcePosition = "GIZMO_PUMP";
		    	break;

	    	case R.id.ReservoirSlot :
    			strResourcePosition = "GIZMO_RESERVOIR";
		    	break;

			}

			// Set Gear Position and Type into State Manager
			mStateManager.setCurrentGizmoPlotPosition(strResourcePosition);
			mStateManager.setCurrentGearSupplyType(strGearType);
			// Launch the Gear Selector
	    	Intent myIntent = new Intent(mActivity, GearSelectorDialog.class);
	    	// The result comes back to onActivityResult under GEAR_SELECTOR_DIALOG_REQUEST. The
	    	// slot position is not passed in the intent; it is read back from StateManager.
	    	mActivity.startActivityForResult(myIntent, GEAR_SELECTOR_DIALOG_REQUEST);


		}		
		
	}


	/**
	 * True only when all four contents flags are 0. Cells whose stage was 0, or a number not
	 * listed in UpdatePlotCell, count as empty.
	 */
	private boolean arePlantPlotsEmpty() {
		boolean EmptyFlag = true;
		
		if (PlantCellContentsArray[0] != 0)
		{EmptyFlag = false;}
		if (PlantCellContentsArray[1] != 0)
		{EmptyFlag = false;}
		if (PlantCellContentsArray[2] != 0)
		{EmptyFlag = false;}
		if (PlantCellContentsArray[3] != 0)
		{EmptyFlag = false;}

		return EmptyFlag;
	}


	/**
	 * Green when all cells are empty, meaning gear can be changed; red otherwise. The highlight is
	 * set as the slot's image, layered over the gear picture in the background.
	 */
	private void setGearSlotsPressImage() {
  		int intGlowImageResource;
		// Determine Glow 
		if (arePlantPlotsEmpty())
		{
			intGlowImageResource = R.drawable.green_highlight;
		}
		else
		{
			intGlowImageResource = R.drawable.red_highlight;			
		}
		
		// Set Gear Slot Highlights
		ImageView ivGizmoSlotOne = (ImageView) findViewById(R.id.GizmoSlotOne);
		ivGizmoSlotOne.setImageResource(intGlowImageResource);

		ImageView ivGizmoSlotTwo = (ImageView) findViewById(R.id.GizmoSlotTwo);
		ivGizmoSlotTwo.setImageResource(intGlowImageResource);
		
		ImageView ivGizmoSlotThree = (ImageView) findViewById(R.id.GizmoSlotThree);
		ivGizmoSlotThree.setImageResource(intGlowImageResource);
		
		ImageView ivLightSlot = (ImageView) findViewById(R.id.LightSlot);
		ivLightSlot.setImageResource(intGlowImageResource);

		ImageView ivPumpSlot = (ImageView) findViewById(R.id.PumpSlot);
		ivPumpSlot.setImageResource(intGlowImageResource);
		
		ImageView ivReservoirSlot = (ImageView) findViewById(R.id.ReservoirSlot);
		ivReservoirSlot.setImageResource(intGlowImageResource);
		
	}


	/**
	 * Green when OKToPlantFlag is set, red otherwise. The highlight goes in each cell's background
	 * because the cell's image holds the plant picture.
	 */
	private void setPlantSlotsPressImage() {
  		int intGlowImageResource;
		// Determine Glow 
		if (OKToPlantFlag)
		{
			intGlowImageResource = R.drawable.green_highlight;
		}
		else
		{
			intGlowImageResource = R.drawable.red_highlight;			
		}
		
		// Set PlotCell Highlights
		ImageView ivPlantOne = (ImageView) findViewById(R.id.PlantOne);
		ivPlantOne.setBackgroundResource(intGlowImageResource);

		ImageView ivPlantTwo = (ImageView) findViewById(R.id.PlantTwo);
		ivPlantTwo.setBackgroundResource(intGlowImageResource);
		
		ImageView ivPlantThree = (ImageView) findViewById(R.id.PlantThree);
		ivPlantThree.setBackgroundResource(intGlowImageResource);
		
		ImageView ivPlantFour = (ImageView) findViewById(R.id.PlantFour);
		ivPlantFour.setBackgroundResource(intGlowImageResource);
		
	}


	/**
	 * With OKToPlantFlag false the press is ignored. Otherwise an empty cell (contents 0) is
	 * planted, and a planted cell saves its number in StateManager and opens PlantDetail.
	 */
	private void ProcessPlantPlotPress(int intPlantPlotNum) {
		// Only react when the required gear is in place
		if (OKToPlantFlag)
		{
		switch (intPlantPlotNum)
		{
		case 1 :
			// If Empty
			if (PlantCellContentsArray[0] == 0)
			{
				PlantInCell(1);
			}
			else
			{
			mStateManager.setCurrentPlantPlotNum(1);
			startPlantDetailActivity();
			}
		break;

		case 2 :
			// If Empty
			if (PlantCellContentsArray[1] == 0)
			{
			PlantInCell(2);
			}
			else
			{
			mStateManager.setCurrentPlantPlotNum(2);
			startPlantDetailActivity();
			}
		break;

		case 3 :
			// If Empty
			if (PlantCellContentsArray[2] == 0)
			{
			PlantInCell(3);
			}
			else
			{
			mStateManager.setCurrentPlantPlotNum(3);
			startPlantDetailActivity();
			}
		break;

		case 4 :
			// If Empty
			if (PlantCellContentsArray[3] == 0)
			{
			PlantInCell(4);
			}
			else
			{
			mStateManager.setCurrentPlantPlotNum(4);
			startPlantDetailActivity();
			}
		break;

		}	
		}

	}


	/**
	 * This activity finishes here, so returning from the detail screen needs a new PlotMain, whose
	 * onCreate resets the seedling selection.
	 */
	private void startPlantDetailActivity() {
		Intent myIntent = new Intent(PlotMain.this, PlantDetail.class);
				PlotMain.this.startActivity(myIntent);	    	    
				finish();
	}


	/**
	 * Uses the same plant loader as planting, so both paths repaint the cells the same way.
	 */
	private void UpdatePlantPlots() {
		String PlantPlotURLString = BuildGetPlotPlantsURL();
    	try { new XMLPlantPlotListLoader().execute(new URL(PlantPlotURLString)); }
    	catch (MalformedURLException e)
    	{Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();}
	}


	/**
	 * Carries wfkey, the URL-encoded nickname and the tray number saved in StateManager.
	 */
	private String BuildGetPlotPlantsURL() {
		String URLBase = "";
		// Get State Data
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getCurrentPlantTrayNum());
		URLBase = "http://www.growgame-services.example/plantingservices/WS_GetPlantsByNickname.aspx?wfkey=";
		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		return URLBase;
	}


	/**
	 * The value saved is a tray number, despite the parameter name. The URL builders read it back
	 * through getCurrentPlantTrayNum.
	 */
	private void UpdateTrayNumPref(int intPlotNum) {		
		mStateManager.setCurrentPlantTrayNum(intPlotNum);		
	}


	private void UpdateTrayNumDisplay() {
		String strWorkingString;
    	// For example, tray 2 of 3 reads "PLOT 2 / 3".
    	strWorkingString = "PLOT " + String.valueOf(mCurrentTrayNum) + " / " + String.valueOf(mNumGermTrays);
    	
		TextView tvTrayText = (TextView) findViewById(R.id.TrayNumText);
    	tvTrayText.setText(strWorkingString);		
	}
	
	
	/**
	 * Stage 0 paints the empty cutout in every cell. The loop then zeroes all three arrays, so
	 * every cell reads as empty until the plant loader fills it.
	 */
	private void ClearPlotCells()
	{
		UpdatePlotCell(R.id.PlantOne, 0, 1, 0);
		UpdatePlotCell(R.id.PlantTwo, 0, 2, 0);
		UpdatePlotCell(R.id.PlantThree, 0, 3, 0);
		UpdatePlotCell(R.id.PlantFour, 0, 4, 0);
		
		for (int i=0; i<4 ;i++)
		{
			PlantCellVarietyArray[i]  = 0;
			PlantCellSeedStageArray[i] = 0;
			PlantCellContentsArray[i] = 0;
		}
		
	}
	
	/**
	 * Parses one CellsArray row. Integer.parseInt throws NumberFormatException on null or
	 * non-numeric text. A cell number outside 1..4 leaves the resource id at 0, which
	 * UpdatePlotCell ignores.
	 */
	private void UpdateCellNum(String strCellNum, String strStageNum, String strVarietyID)
	{
		int intCellNumResourceID = 0;
		int intCellNum = Integer.parseInt(strCellNum);
		int intStageNum = Integer.parseInt(strStageNum);
		int intVarietyID = Integer.parseInt(strVarietyID);
		
		switch (intCellNum)
		{
		case 1:
			intCellNumResourceID = R.id.PlantOne;
			break;
			
		case 2:
			intCellNumResourceID = R.id.PlantTwo;
			break;
			
		case 3:
			intCellNumResourceID = R.id.PlantThree;
			break;
			
		case 4:
			intCellNumResourceID = R.id.PlantFour;
			break;

		}
		
		// Passes the cell number along so UpdatePlotCell can index the arrays with CellNum-1.
		UpdatePlotCell(intCellNumResourceID, intStageNum, intCellNum, intVarietyID);
		
	}


	/**
	 * Converts a server stage number into a picture and an occupied flag. The guard drops unknown
	 * view ids and cell numbers outside 1..4 before any array is touched. For example, stage 15
	 * paints overhead_stage_02 and marks the cell occupied, while stage 12 is not listed, so it
	 * keeps the empty cutout and contents 0.
	 */
	private void UpdatePlotCell(int PlantCellID, int PlantStageNum, int CellNum, int VarietyID) 
	{
	    int onOffState = 0;

		//SET DEFAULT TO EMPTY PLOT
	    int PlantCutoutShapeResourceID = R.drawable.cutout_germ_step00;

		// IF NULL THEN EXIT
		if (PlantCellID != 0 && CellNum >= 1 && CellNum <= PlantCellContentsArray.length)
		{

		    switch (PlantStageNum)
		    {
		        case 0:
		        	PlantCutoutShapeResourceID = R.drawable.cutout_germ_step00;
		            onOffState = 0;
		            break;
		        case 11:
		            PlantCutoutShapeResourceID = R.drawable.overhead_stage_00;
		            onOffState = 1;
		            break;
		        case 13:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_01;
		            onOffState = 1;
		            break;
		        case 15:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_02;
		            onOffState = 1;
		            break;
		        case 17:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_03;
		            onOffState = 1;
		            break;
		        case 19:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_04;
		            onOffState = 1;
		            break;
		        case 20:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_05;
		            onOffState = 1;
		            break;
		        case 21:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_06;
		            onOffState = 1;
		            break;
		        case 23:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_07;
		            onOffState = 1;
		            break;
		        case 25:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_08;
		            onOffState = 1;
		            break;
		        // Stage 99 reuses the stage 25 picture.
		        case 99:
		        	PlantCutoutShapeResourceID = R.drawable.overhead_stage_08;
		            onOffState = 1;
		            break;
		    }

		    // SET ARRAYS
			PlantCellVarietyArray[CellNum-1]  = VarietyID;
			// Stage and variety are stored even for unlisted stages, but the contents flag stays 0
			// for them, so such a cell still counts as empty.
			PlantCellSeedStageArray[CellNum-1] = PlantStageNum;
			PlantCellContentsArray[CellNum-1] = onOffState;
		    
		    // Only the image layer is set; the background keeps the green or red plant highlight.
		    PaintPlantCell(PlantCellID, PlantCutoutShapeResourceID);
		}
    }

	private void PaintPlantCell(int PlantCellResourceID, int PlantCutoutShapeResourceID) 
	{

		ImageView ivPlantCell = (ImageView) findViewById(PlantCellResourceID);
		ivPlantCell.setImageResource(PlantCutoutShapeResourceID);
	}


	/**
	 * Checks emptiness again before calling the service. The variety, seedling tray and seedling
	 * cell come from the StateManager selection, which holds the -1 sentinels from onCreate until
	 * a seedling is chosen.
	 */
	private void PlantInCell(int intCellNum) {
		// This Cell Num Must Be Used to Set Contents Array and Also 
		// This Cell Num Must Be Sent to the Plant Plant Service & To Update The Screen
		
		// Check to see if Cell already has plant
		if (PlantCellContentsArray[intCellNum-1] == 0)
		{
		int intVarietyID = mStateManager.getCurrentSeedlingVarietyID();
		//Build Services URL and call it
		UpdatePlantPlot(intCellNum, intVarietyID);
		}
		
	}


	/**
	 * The plant-plant reply goes through XMLPlantPlotListLoader, so the cells repaint from the
	 * server's answer. Its onPostExecute also refreshes the seedling list to show the remaining
	 * amounts.
	 */
	private void UpdatePlantPlot(int intCellNum, int intVarietyID) {
		String PlantPlantURLString = GetPlantPlantURL(intCellNum, intVarietyID);
    	try { new XMLPlantPlotListLoader().execute(new URL(PlantPlantURLString)); }
    	catch (MalformedURLException e)
    	{Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();}
	}


	/**
	 * Sends the target tray and cell, the variety, and the seedling's own tray and cell, which
	 * identify the seedling being used up.
	 */
	private String GetPlantPlantURL(int intCellNum, int intVarietyID) {
		String URLBase = "";
		// Get State Data
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getCurrentPlantTrayNum());
		String strVarietyID = String.valueOf(intVarietyID);
		String strCellNum = String.valueOf(intCellNum);
		String strSeedTrayNum = String.valueOf(mStateManager.getCurrentSeedlingTrayNum());
		String strSeedCellNum = String.valueOf(mStateManager.getCurrentSeedlingCellNum());

		URLBase = "http://www.growgame-services.example/plantingservices/WS_PlantPlantByNickname.aspx?wfkey=";
		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		URLBase = URLBase + "&cellnum=" + strCellNum;
		URLBase = URLBase + "&varietyid=" + strVarietyID;
		URLBase = URLBase + "&seedtraynum=" + strSeedTrayNum;
		URLBase = URLBase + "&seedcellnum=" + strSeedCellNum;
		return URLBase;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any other request code, and any result without extras, is ignored.
		super.onActivityResult(requestCode, resultCode, intent);
		// A dialog closed with back returns no data
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		Bundle extras = intent.getExtras();
		//Get Result Code Passed Back 
		switch (requestCode) { 
			// SupplyID is whatever the selector put in its result. The slot position was stored by
			// ProcessGearPress before the selector was launched.
			case GEAR_SELECTOR_DIALOG_REQUEST: 
				String ItemIDString = extras.getString("SupplyID");
				SelectGearIntoSlot(mStateManager.getCurrentGizmoPlotPosition(), ItemIDString);
				break;
		}
		
	}
	
	/**
	 * The dialog is not cancelable, so OK is the only way out. With endFlag true, OK also finishes
	 * the activity; with false it only dismisses the dialog.
	 */
	private void displayDialog(String message, boolean endFlag) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    if (endFlag == true){
		    builder.setMessage(message)
		           .setCancelable(false)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		        	   finish();
		               }
		           });
		    }
		    else
		    {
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
	 * On success the seedling loader's onPostExecute also starts GetNumTrays, so the tray count is
	 * fetched after each inventory refresh.
	 */
	private void SynchSeedlingInventoryList()
	{        // Synch Inventory List
         	String SeedlingInventoryURLString = BuildGetInventorySeedlingsURL();
         	try { new XMLSeedlingInventoryListLoader().execute(new URL(SeedlingInventoryURLString)); }
         	catch (MalformedURLException e)
         	{Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();}
	}

	/**
	 * Only the URL-encoded nickname is sent.
	 */
	private String BuildGetInventorySeedlingsURL()
	{
			String URLBase = "";
			String strNickname = mStateManager.getCurrentNickname();
			URLBase = "http://www.growgame-services.example/profileservices/WS_GetSeedlingInventoryByNickname.aspx?nickname=";
			URLBase = URLBase + Uri.encode(strNickname);
			return URLBase;
	}

	

	/**
	 * Called from onResume and again after each seedling list load. Each call runs a new
	 * XMLNumTraysLoader.
	 */
	private void GetNumTrays()
	{        // Get NumTrays
     	String NumTraysURLString = BuildGetNumTraysURL();
     	try { new XMLNumTraysLoader().execute(new URL(NumTraysURLString)); }
     	catch (MalformedURLException e)
     	{Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();}
	}

	/**
	 * Carries wfkey and the URL-encoded nickname.
	 */
	private String BuildGetNumTraysURL()
	{
			String URLBase = "";
			String strNickname = mStateManager.getCurrentNickname();
			String strWFKey = mStateManager.getWFKey();
			URLBase = "http://www.growgame-services.example/profileservices/WS_GetNumPlantTraysByNickname.aspx?wfkey=";
			URLBase = URLBase + strWFKey;
			URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
			return URLBase;
	}

	//
	// NUM TRAYS XMLLoader &  Thread
	//
	private class XMLNumTraysLoader extends AsyncTask<URL, String, String> {
		 /**
		  * Scans the reply for a NumTrays element and keeps the text that follows it.
		  * parser.next() after the start tag moves to the text event that getText reads.
		  */
		 protected String doInBackground(URL... params) {
		 try {
		// XML Service Journal
		//<NumTrays>3</NumTrays>
			    
		 URL url = params[0];
		 XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		 XmlPullParser parser = parserCreator.newPullParser();
		
		 parser.setInput(url.openStream(), null);
		 publishProgress("Parsing...");
		 int parserEvent = parser.getEventType();
		 // Reset to one tray so a reply without NumTrays still yields a tray count.
		 strNumTrays = "1"; 
		
		 while (parserEvent != XmlPullParser.END_DOCUMENT) {
		 switch(parserEvent){
		 case XmlPullParser.START_TAG:
		 String tag = parser.getName();
		 if (tag.equals("NumTrays")) {
		 parser.next();
		 Log.e("XML", "NumTrays = " + parser.getText());
		 strNumTrays = parser.getText();
		 }
		 
		 break;
		 }
		 parserEvent = parser.next();
		 }
		 
		 } 
		 catch (Exception e) {
		 Log.e("Net", "Failed in parsing XML", e);   
		 // onPostExecute runs even after a failure and parses whatever strNumTrays holds by then.
		 return "Finished with failure.";
		 }
		 return "Done...";    
		 }
		 
		 protected void onCancelled() {
		 Log.e("Net", "Async task Cancelled");
		 }
		 
		 protected void onPostExecute(String result) {
				// Runs on the UI thread. A NumTrays text that is not an integer throws
				// NumberFormatException here.
				mNumGermTrays = Integer.parseInt(strNumTrays);
				UpdateTrayNumDisplay();
		 }
		 
		 protected void onPreExecute() {
		 }
		 
		 protected void onProgressUpdate(String... values) {
		 super.onProgressUpdate(values);
		 }
		 // Default of one tray when the service cannot be read
		 String strNumTrays = "1";
	}
	
	//
	// PLANT PLOT XMLLoader &  Thread
	//
	private class XMLPlantPlotListLoader extends AsyncTask<URL, String, String> {
		 /**
		  * Reads plant records. LightFactor and HydrationFactor are summed across all records, and
		  * each StageNum or ReturnCode tag sets mapfield 5, which stores the current cell, stage
		  * and variety as the next CellsArray row, up to four rows.
		  */
		 protected String doInBackground(URL... params) {
		 try {
		// XML Service stuff.
			    
		 URL url = params[0];
		 XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		 XmlPullParser parser = parserCreator.newPullParser();
		
		 parser.setInput(url.openStream(), null);
		 publishProgress("Parsing...");
		 int parserEvent = parser.getEventType();
		 // Starting values for this run; the counters and accumulators begin at zero.
		 mapfield = 0;
		 strCellNum="";
		 strVarietyID="";
		 strLightFactor="0";
		 strHydroFactor="0";
		 strStageNum="";
		 intWaterAccumulator=0;
		 intLightAccumulator=0;
		 while (parserEvent != XmlPullParser.END_DOCUMENT) {
		 switch(parserEvent){
		 case XmlPullParser.START_TAG:
		 String tag = parser.getName();
		 if (tag.equals("CellNum")) {
		 parser.next();
		 Log.e("XMLList", "CellNum = " + parser.getText());
		 strCellNum = parser.getText();
		 mapfield = 1;
		 }
		 if (tag.equals("VarietyID")) {
		 parser.next();
		 Log.e("XMLList", "VarietyID = " + parser.getText());
		 strVarietyID = parser.getText();
		 mapfield = 2;
		 }
		 if (tag.equals("LightFactor")) {
		 parser.next();
		 Log.e("XMLList", "LightFactor = " + parser.getText());
		 strLightFactor = parser.getText();
		 // Running total across plants, for example light factors 3 and 4 give 7. A non-numeric
		 // value throws, ending the parse through the catch below.
		 intLightAccumulator = intLightAccumulator + Integer.parseInt(strLightFactor);
		 mapfield = 3;
		 }
		 if (tag.equals("HydrationFactor")){
		 parser.next();
		 Log.e("XMLList", "HydroFactor = " + parser.getText());
		 strHydroFactor = parser.getText();
		 intWaterAccumulator = intWaterAccumulator + Integer.parseInt(strHydroFactor);
		 mapfield = 4;
		 }
		 if (tag.equals("StageNum")) {
		 parser.next();
		 Log.e("XMLList", "StageNum = " + parser.getText());
		 strStageNum = parser.getText();
		 mapfield = 5;
		 }
		 // A ReturnCode also sets mapfield 5, so a ReturnCode read after a cell's fields stores
		 // that cell again. This is also how a NODATA code reaches onPostExecute.
		 if (tag.equals("ReturnCode")) {
		 parser.next();
		 Log.e("XMLList", "ReturnCode = " + parser.getText());
		 strReturnCode = parser.getText();
		 mapfield = 5;
		 }
		 break;
		 }
		// Add to the Array
		 if (mapfield == 5)
		 {
		 // != compares references. strCellNum starts as the interned "" literal, so rows are
		 // stored only once a CellNum text has replaced it. intCellCount caps the rows at the four
		 // CellsArray entries.
		 if (strCellNum != "" && intCellCount < CellsArray.length)
		 {
               CellsArray[intCellCount][0] = strCellNum;
               CellsArray[intCellCount][1] = strStageNum;
               CellsArray[intCellCount][2] = strVarietyID;
               intCellCount++;
		 }
		 // Cleared after each storing step so the next record starts again.
		 mapfield =0;
		 }
		 parserEvent = parser.next();
		 }
		 
		 } 
		 catch (Exception e) {
		 Log.e("Net", "Failed in parsing XML", e);   
		 return "Finished with failure.";
		 }
		 return "Done...";    
		 }
		
		 /**
		  * Record-assembly state shared by doInBackground and onPostExecute. Each execute uses a
		  * new task instance, so these start fresh every time.
		  */
		 int mapfield = 0;	
		
	 	// Fields
		String strCellNum="";
		String strVarietyID="";
		String strLightFactor="0";
		String strHydroFactor="0";
		String strStageNum="";
		
		int intWaterAccumulator = 0;
		int intLightAccumulator = 0;
		// Cell number, stage number and variety id for up to four cells
        String[][] CellsArray = new String[4][3];
		/**
		 * Number of CellsArray rows filled so far, never more than 4.
		 */
		int intCellCount = 0;	
		 
		 protected void onCancelled() {
		 Log.e("Net", "Async task Cancelled");
		 }
		 
		 /**
		  * Unless the reply said NODATA, each stored row repaints its cell, the seedling list is
		  * refreshed, the gear highlights are recomputed from the new contents, and the light and
		  * hydration totals go to StateManager. Cells with no row keep whatever they showed;
		  * onResume and the tray buttons clear them before this loader runs, but planting does
		  * not.
		  */
		 protected void onPostExecute(String result) {
			 //Update TopInfoBar
		      mTopInfoBar.UpdateTrafficMonitor("black");

		      // strReturnCode starts as "VOID", so a reply without a ReturnCode takes the repaint
		      // branch.
		      if (strReturnCode.compareTo("NODATA") !=0)
				 {
				 // Loop through Cells Array and update the Plant Cells
			      for (int i=0; i<4;i++)
			      {
				 			      //Skip empty entries
				 			      if (CellsArray[i][0] != null)
				 			      {
				 			  		// Rows never filled remain null and are skipped.
				 			  		UpdateCellNum(CellsArray[i][0],CellsArray[i][1], CellsArray[i][2]);
				 			      }
			      }
			      
			      //Synch Seedling List for Remaining Amounts
			      SynchSeedlingInventoryList();

				  // Switch Gear Slot Image Back
				  setGearSlotsPressImage();
				  
				  // Load Current Plant Factors From Return String
				  mPlantsInPlotWater = intWaterAccumulator;
				  mPlantsInPlotLight = intLightAccumulator;
				  mStateManager.setCurrentPlotPlantsLightFactor(intLightAccumulator);
				  mStateManager.setCurrentPlotPlantsHydroFactor(intWaterAccumulator);

				 }
			 else
			 {
				 // NODATA means the tray has no plants: the cells are cleared and the plant totals
				 // zeroed in the activity and in StateManager.
				 ClearPlotCells();
				 mPlantsInPlotWater = 0;
				 mPlantsInPlotLight = 0;
				  mStateManager.setCurrentPlotPlantsLightFactor(0);
				  mStateManager.setCurrentPlotPlantsHydroFactor(0);

			 }

              // Runs in both branches so the factor text always matches the totals just stored.
              updateLightHydroFactorText();
		 }
		 
		 /**
		  * The traffic monitor shows green while the request runs, and onPostExecute sets it back
		  * to black.
		  */
		 protected void onPreExecute() {
			 //Update TopInfoBar
		      mTopInfoBar.UpdateTrafficMonitor("green");
		 }
		 
		 protected void onProgressUpdate(String... values) {
			 super.onProgressUpdate(values);
		 }
		 
		 // Fields
			String strReturnCode = "VOID";
	}


	//
	// TRAY GEAR XMLLoader &  Thread
	//
	private class XMLTrayGearListLoader extends AsyncTask<URL, String, String> {
		 /**
		  * Reads one tray's gear: six slot supply ids plus the tray's LightFactor and HydroFactor
		  * capacities. Each value is the text after its tag, and a later tag of the same name
		  * overwrites an earlier one.
		  */
		 protected String doInBackground(URL... params) {
		 try {
		// XML Service stuff.
			    
		 URL url = params[0];
		 XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		 XmlPullParser parser = parserCreator.newPullParser();
		
		 parser.setInput(url.openStream(), null);
		 publishProgress("Parsing...");
		 int parserEvent = parser.getEventType();
		 mapfield = 0;
		 // "0" means an empty slot and a zero factor. Tags missing from the reply keep these
		 // values.
		 strTrayNum = "1";
		 strGizmoOneSupplyID="0";
		 strGizmoTwoSupplyID="0";
		 strGizmoThreeSupplyID="0";
		 strGizmoLightSupplyID="0";
		 strGizmoPumpSupplyID="0";
		 strGizmoReservoirSupplyID="0";
		 strLightFactor="0";
		 strHydroFactor="0";
		 while (parserEvent != XmlPullParser.END_DOCUMENT) {
		 switch(parserEvent){
		 case XmlPullParser.START_TAG:
		 String tag = parser.getName();
		 if (tag.equals("TrayNum")) {
		 parser.next();
		 Log.e("XMLList", "TrayNum = " + parser.getText());
		 strTrayNum = parser.getText();
		 mapfield = 1;
		 }
		 if (tag.equals("GizmoOne")) {
		 parser.next();
		 Log.e("XMLList", "GizmoOne = " + parser.getText());
		 strGizmoOneSupplyID = parser.getText();
		 mapfield = 2;
		 }
		 if (tag.equals("GizmoTwo")) {
		 parser.next();
		 Log.e("XMLList", "GizmoTwo = " + parser.getText());
		 strGizmoTwoSupplyID = parser.getText();
		 mapfield = 3;
		 }
		 if (tag.equals("GizmoThree")) {
		 parser.next();
		 Log.e("XMLList", "GizmoThree = " + parser.getText());
		 strGizmoThreeSupplyID = parser.getText();
		 mapfield = 4;
		 }
		 if (tag.equals("GizmoLight")) {
		 parser.next();
		 Log.e("XMLList", "GizmoLight = " + parser.getText());
		 strGizmoLightSupplyID = parser.getText();
		 mapfield = 5;
		 }
		 if (tag.equals("GizmoPump")) {
		 parser.next();
		 Log.e("XMLList", "GizmoPump = " + parser.getText());
		 strGizmoPumpSupplyID = parser.getText();
		 mapfield = 6;
		 }
		 if (tag.equals("GizmoReservoir")) {
		 parser.next();
		 Log.e("XMLList", "GizmoReservoir = " + parser.getText());
		 strGizmoReservoirSupplyID = parser.getText();
		 mapfield = 7;
		 }
		 if (tag.equals("LightFactor")) {
		 parser.next();
		 Log.e("XMLList", "LightFactor = " + parser.getText());
		 strLightFactor = parser.getText();
		 mapfield = 8;
		 }
		 if (tag.equals("HydroFactor")) {
		 parser.next();
		 Log.e("XMLList", "HydroFactor = " + parser.getText());
		 strHydroFactor = parser.getText();
		 mapfield = 9;
		 }
		 break;
		 }
		 parserEvent = parser.next();
		 if (mapfield == 9)
		 {
			 mapfield =0;
		 }
		 }
		 
		 } 
		 catch (Exception e) {
		 Log.e("Net", "Failed in parsing XML", e);   
		 return "Finished with failure.";
		 }
		 return "Done...";    
		 }
		
		 int mapfield = 0;	
		
	 	// Fields
		String strTrayNum="1";
		String strGizmoOneSupplyID="0";
		String strGizmoTwoSupplyID="0";
		String strGizmoThreeSupplyID="0";
		String strGizmoLightSupplyID="0";
		String strGizmoPumpSupplyID="0";
		String strGizmoReservoirSupplyID="0";
		String strLightFactor="0";
		String strHydroFactor="0";
		 
		 protected void onCancelled() {
		 Log.e("Net", "Async task Cancelled");
		 }
		 
		 /**
		  * ImageSwitchBox turns each supply id into a drawable id in string form, which is parsed
		  * back to int for UpdateGearDisplay. The spacer defaults are always replaced by those
		  * lookups.
		  */
		 protected void onPostExecute(String result) {
			 //Update TopInfoBar
		      mTopInfoBar.UpdateTrafficMonitor("black");
		      String strGizmoOneResource = String.valueOf(R.drawable.spacer);
		      String strGizmoTwoResource = String.valueOf(R.drawable.spacer);
		      String strGizmoThreeResource = String.valueOf(R.drawable.spacer);
		      String strGizmoLightResource = String.valueOf(R.drawable.spacer);
		      String strGizmoPumpResource = String.valueOf(R.drawable.spacer);
		      String strGizmoReservoirResource = String.valueOf(R.drawable.spacer);

		      strGizmoOneResource = mImageSwitchBox.ItemImageSwitchBox(strGizmoOneSupplyID);
		      strGizmoTwoResource = mImageSwitchBox.ItemImageSwitchBox(strGizmoTwoSupplyID);
		      strGizmoThreeResource = mImageSwitchBox.ItemImageSwitchBox(strGizmoThreeSupplyID);
		      strGizmoLightResource = mImageSwitchBox.ItemImageSwitchBox(strGizmoLightSupplyID);
		      strGizmoPumpResource = mImageSwitchBox.ItemImageSwitchBox(strGizmoPumpSupplyID);
		      strGizmoReservoirResource = mImageSwitchBox.ItemImageSwitchBox(strGizmoReservoirSupplyID);
		      
		      // Determine if OK to Plant
	      if(Integer.parseInt(strGizmoLightSupplyID)!= 0 &&
	    	  Integer.parseInt(strGizmoPumpSupplyID)!=0 &&
	    	  Integer.parseInt(strGizmoReservoirSupplyID)!=0 )
	      {
	    	  OKToPlantFlag = true;
	      }
	      else
	      {
	    	  OKToPlantFlag = false;	    	  
	      }

		      // Indicate Plant Cells as to whether Plant OK or Not
		      setPlantSlotsPressImage();
				  // Show Correct Images in Gear Plots
				  // & Switch Slot Image
				  setGearSlotsPressImage();			  		      
		      
		      // Update Gear Plot Images
		      UpdateGearDisplay(Integer.parseInt(strGizmoOneResource), Integer.parseInt(strGizmoTwoResource),
		    		  Integer.parseInt(strGizmoThreeResource), Integer.parseInt(strGizmoLightResource), 
		    		  Integer.parseInt(strGizmoPumpResource), Integer.parseInt(strGizmoReservoirResource));
		      // Update Plot Light & Hydro Factors From XML Call	     
		      mStateManager.setCurrentPlotLightFactor(Integer.parseInt(strLightFactor));
		      // Tray capacities are stored before updateLightHydroFactorText so the "plants/plot"
		      // text uses them.
		      mStateManager.setCurrentPlotHydroFactor(Integer.parseInt(strHydroFactor));
		      // Update Text Display
		      updateLightHydroFactorText();
		 }
		 
		 protected void onPreExecute() {
			 //Update TopInfoBar
		      mTopInfoBar.UpdateTrafficMonitor("green");
		 }
		 
		 protected void onProgressUpdate(String... values) {
			 super.onProgressUpdate(values);
		 }
	}

	


	//
	// SEEDLING INVENTORY XMLLoader &  Thread
	//
	private class XMLSeedlingInventoryListLoader extends AsyncTask<URL, String, String> {
		 /**
		  * Builds one map per seedling. A record is added to mylist when its LightFactor tag is
		  * read (mapfield 8), so each record's LightFactor must come after its other fields;
		  * fields that follow it go into the next record's map.
		  */
		 protected String doInBackground(URL... params) {
		 try {
		// XML Service stuff.
		    
		 URL url = params[0];
		 XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		 XmlPullParser parser = parserCreator.newPullParser();
		
		 parser.setInput(url.openStream(), null);
		 publishProgress("Parsing...");
		 int parserEvent = parser.getEventType();
		 mapfield = 0;
		 while (parserEvent != XmlPullParser.END_DOCUMENT) {
		 switch(parserEvent){
		 case XmlPullParser.START_TAG:
		 String tag = parser.getName();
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
		 if (tag.equals("DifficultyLevel")) {
		 parser.next();
		 Log.e("XMLList", "DifficultyLevel = " + parser.getText());
		 // Difficulty is shown with an "L" prefix, for example 3 becomes "L3".
		 map.put("DifficultyLevel", "L" + parser.getText());
		 mapfield = 3;
		 }
		 if (tag.equals("PotencyLevel")){
		 parser.next();
		 Log.e("XMLList", "PotencyLevel = " + parser.getText());
		 // Potency text becomes a star-image drawable id in string form for the row's
		 // QualityRatingImage view.
		 strQualityStarImageResourceID = mImageSwitchBox.QualityStarImageSwitchBox(parser.getText());
		 map.put("QualityStarImage",  strQualityStarImageResourceID);		 
		 mapfield = 4;
		 }
		 if (tag.equals("TrayNum")) {
		 parser.next();
		 Log.e("XMLList", "TrayNum = " + parser.getText());
		 map.put("TrayNum", parser.getText());
		 mapfield = 5;
		 }
		 if (tag.equals("CellNum")) {
		 parser.next();
		 Log.e("XMLList", "CellNum = " + parser.getText());
		 // The cell number is stored under the key "SlotNum".
		 map.put("SlotNum", parser.getText());
		 mapfield = 6;
		 }
		 if (tag.equals("HydrationFactor")) {
		 parser.next();
		 Log.e("XMLList", "HydrationFactor = " + parser.getText());
		 map.put("HydrationFactor", parser.getText());
		 mapfield = 7;
		 }
		 if (tag.equals("LightFactor")) {
		 parser.next();
		 Log.e("XMLList", "LightFactor = " + parser.getText());
		 map.put("LightFactor", parser.getText());
		 mapfield = 8;
		 }
		 break;
		 }
		 parserEvent = parser.next();
		// Add to the Array
		 if (mapfield == 8)
		 {
		 // Every row gets the same seedling picture, whatever its stage.
		 strSeedlingImageResourceID = String.valueOf(R.drawable.seedling_stage_04);
		 map.put("SeedlingImage", strSeedlingImageResourceID);		 
		  
		 mylist.add(map);
		 // A new map for the next record, so the row just added is not changed afterwards.
		 map = new HashMap<String, String>();
		 mapfield =0;
		 }
		 }
		 
		 } 
		 catch (Exception e) {
		 Log.e("Net", "Failed in parsing XML", e);   
		 // A failure returns before the adapter is built, so onPostExecute binds a null adapter,
		 // which leaves the list empty.
		 return "Finished with failure.";
		 }
	     // fieldData and the view id array are matched by position: eight keys to eight row views.
	     String[] fieldData = new String[] { "SeedlingImage", "VarietyName", "DifficultyLevel",  "HydrationFactor",
			    		 "LightFactor", "TrayNum", "CellNum","QualityStarImage"};	     
		// The adapter is built on the background thread but attached only in onPostExecute, on the
		// UI thread.
		seedlinginventoryadapter = new SeedlingInventoryAdapter(mActivity, 
	    			PlotMain.this,
		    		mylist, 
		    		R.layout.seedlinginventory_row, 
		    		fieldData, 
		    		new int[] {R.id.SeedlingImage,R.id.Variety_Name_Cell, 
		    				R.id.DiffLevel_Cell,R.id.Hydro_Factor_Amount_Cell,
		    				R.id.Light_Factor_Amount_Cell, R.id.Tray_Amount_Cell, 
		    				R.id.Slot_Amount_Cell,R.id.QualityRatingImage}
		    		);
		 return "Done...";    
		 }
		
		 int mapfield = 0;	
		
	 	// Fields
		String strSeedlingImageResourceID = "";
		String strQualityStarImageResourceID = "";

		 ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		 HashMap<String, String> map = new HashMap<String, String>();
		 SeedlingInventoryAdapter seedlinginventoryadapter;
		 
		 protected void onCancelled() {
		 Log.e("Net", "Async task Cancelled");
		 }
		 
		 protected void onPostExecute(String result) {
			 //Update TopInfoBar
		      mTopInfoBar.UpdateTrafficMonitor("black");
				 // Bind to our new adapter
				 SeedlingInventoryList.setAdapter(seedlinginventoryadapter);
				 // A tap only records the selected position in the adapter.
				 SeedlingInventoryList.setOnItemClickListener(
				     new AdapterView.OnItemClickListener() {
				         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				        	 //Tell Adapter to Set the Current Selected Position
				        	 seedlinginventoryadapter.setSelectedPosition(position);

				                 }
				             }
				         );
		
				 // Chains a tray-count refresh after every successful or failed inventory load.
				 GetNumTrays();
	
		 }
		 
		 protected void onPreExecute() {
			 //Update TopInfoBar
		      mTopInfoBar.UpdateTrafficMonitor("green");
		 }
		 
		 protected void onProgressUpdate(String... values) {
			 super.onProgressUpdate(values);
		 }
	}

}
