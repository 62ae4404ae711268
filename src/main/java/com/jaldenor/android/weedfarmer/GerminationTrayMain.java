/*
 * Shows one twelve-slot germination tray at a time, keeps the slot images and three per-slot
 * arrays in step with a remote web service, and lets the user plant the selected seed into an
 * empty slot or open a detail dialog for a filled one. Loads run as a chain of AsyncTasks. The
 * tray-contents task repaints the slots and then starts the seed-inventory task, whose completion
 * starts the tray-count task that refreshes the "TRAY n / m" label. The tray number sent to the
 * service is read from StateManager, so every path that changes trays writes it there before
 * starting a load. Slot views map to slot numbers 1 to 12 row by row, four per row, and the arrays
 * are indexed by slot number minus one.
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

public class GerminationTrayMain extends Activity implements View.OnClickListener {

	public static final int DEFAULT_DRAWABLE_ID = R.drawable.spacer;
	// Define Globals
	StateManager mStateManager;
	/**
	 * Count of trays the profile owns; stays 1 until XMLNumTraysLoader reports a value, so the
	 * tray arrows do nothing before then.
	 */
	private int mNumGermTrays = 1;
	/**
	 * One-based number of the tray on screen; the arrows wrap it between 1 and mNumGermTrays.
	 */
	private int mCurrentTrayNum = 1;
	/**
	 * Layout chosen from the screen size in onCreate; 0 means no layout matched and the activity
	 * only shows the closing dialog.
	 */
	private int RunLayout = 0;
	private int width;
	private int height;
	/**
	 * Index i holds the data for slot i+1. UpdateSeedSlot fills these arrays and ClearSeedSlots
	 * zeroes them. PlantSeedInSlot reads the contents flag to choose between planting and opening
	 * the detail dialog.
	 */
	private int[] SeedSlotVarietyArray = new int[12]; // variety ID
	private int[] SeedSlotSeedStageArray = new int[12]; // germination stage
	private int[] SeedSlotContentsArray = new int[12]; // 0 = slot free, 1 = slot filled
	/**
	 * Target views for the inventory rows, matched index by index with the fieldData keys in
	 * XMLSeedInventoryListLoader, so SeedImage goes to R.id.SeedImage and SeedBuyPrice to
	 * Price_Amount_Cell.
	 */
	int[] layoutResIDs = { R.id.SeedImage, R.id.Variety_Name_Cell,
			R.id.DiffLevel_Cell, R.id.Price_Amount_Cell,
			R.id.Available_Amount_Cell, R.id.QualityRatingImage };
	TextView mStatus = null;
	ListView SeedInventoryList = null;
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	TopInfoBar mTopInfoBar = new TopInfoBar(this);
	Activity mActivity = this;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SCREEN CHECK
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();

		mStateManager = new StateManager(this);

		// Layout is picked from the raw pixel size: any width up to 320 uses the 480 layout, and
		// width 480 needs a height of exactly 800 or 854. A 480x640 screen or a 400-wide screen
		// leaves RunLayout at 0.
		if (width <= 320) {
			RunLayout = R.layout.germinationtraymain_480;
		}

		if (width == 480) {
			if (height == 800) {
				RunLayout = R.layout.germinationtraymain_800;
			}
			;

			if (height == 854) {
				RunLayout = R.layout.germinationtraymain_854;
			}
			;
		}
		;

		// Any width above 480 takes the large layout whatever the height.
		if (width > 480) {
			RunLayout = R.layout.germinationtraymain_large_rez;

		}

		// No matching layout: a blank view is shown and the dialog's OK button finishes the
		// activity, so Initializer and the loads never run.
		if (RunLayout == 0) {
			this.setContentView(R.layout.blank);
			this.displayDialog("This device is not supported.", true);
			return;
		} ;

		// Initializer binds the widgets and starts the first loads; the StateManager resets below
		// then clear the sell and sprout selections and set tray 1 as the sprout tray.
		Initializer();

		mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
		mStateManager.setCurrentSproutSeedlingDialogType("SPROUT");
		mStateManager.setCurrentSproutSlotNum(-1);
		mStateManager.setCurrentSproutVarietyID(-1);
		mStateManager.setCurrentSproutTrayNum(1);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first start these loads follow the ones
		// started in setContentViewMain.
		if (RunLayout == 0) return; // no layout: only the closing dialog shows
		// The tray-count load is started before mCurrentTrayNum is restored below. Its
		// onPostExecute runs on the UI thread only after onResume returns, so the label it draws
		// uses the restored tray number.
		mTopInfoBar.loadProfileByNickname();
		GetNumTrays();
		ClearSeedSlots();
		UpdateGermTraySeeds();
		mCurrentTrayNum = mStateManager.getCurrentSproutTrayNum();
		mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);

	}

	// Other app specific functions

	private void Initializer() {
		this.setContentViewMain(RunLayout);

		// Whenever the height is 800, whatever the width, the tray image is cropped to its
		// top-left 480x800 pixels and used as the table background.
		if (height == 800) {
			TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
			Bitmap croppedBitmap = Bitmap.createBitmap(BitmapFactory
					.decodeStream(getResources().openRawResource(
							R.drawable.screen_seedtrays)), 0, 0, 480, 800);
			Drawable bmd = new BitmapDrawable(croppedBitmap);
			mLayout.setBackgroundDrawable(bmd);
		}
		;
	}

	/**
	 * Binds every button and tray slot to this activity's onClick, then clears the slots and
	 * starts the loads. UpdateTrayNumPref(1) must come before UpdateGermTraySeeds because the
	 * request URL reads the tray number from StateManager.
	 */
	public void setContentViewMain(int LayoutResource) {
		setContentView(LayoutResource);

		// GET WIDGETS FROM XML
		// ***** LISTVIEW CONFIG
		SeedInventoryList = (ListView) findViewById(R.id.SeedInventoryList);

		// BUTTONS ON SCREEN
		Button btnTrayLeft = (Button) findViewById(R.id.LeftTrayButton);
		btnTrayLeft.setOnClickListener(this);

		Button btnTrayRight = (Button) findViewById(R.id.RightTrayButton);
		btnTrayRight.setOnClickListener(this);

		Button btnBack = (Button) findViewById(R.id.BackButton);
		btnBack.setOnClickListener(this);

		Button btnPlantSprouts = (Button) findViewById(R.id.PlantSproutsButton);
		btnPlantSprouts.setOnClickListener(this);

		Button btnStreet = (Button) findViewById(R.id.StreetButton);
		btnStreet.setOnClickListener(this);

		this.setLowerNavOnClickListeners();

		// Set listeners for each plantable slot on the tray
		setTraySlotClickListeners();

		// Update the top info bar
		mTopInfoBar.loadProfileByNickname();

		// Clear Seed Slots
		ClearSeedSlots();

		// Update mNumGermTrays
		GetNumTrays();

		UpdateTrayNumPref(1);

		// Get and paint the contents of the seed slots
		UpdateGermTraySeeds();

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
	 * Slot ImageViews are named by row and column; onClick turns GermTraySlot_r_c into slot number
	 * (r-1)*4+c, so GermTraySlot_02_03 is slot 7.
	 */
	private void setTraySlotClickListeners() {
		// Row 1
		ImageView ivSlot_1 = (ImageView) findViewById(R.id.GermTraySlot_01_01);
		ivSlot_1.setOnClickListener(this);

		ImageView ivSlot_2 = (ImageView) findViewById(R.id.GermTraySlot_01_02);
		ivSlot_2.setOnClickListener(this);

		ImageView ivSlot_3 = (ImageView) findViewById(R.id.GermTraySlot_01_03);
		ivSlot_3.setOnClickListener(this);

		ImageView ivSlot_4 = (ImageView) findViewById(R.id.GermTraySlot_01_04);
		ivSlot_4.setOnClickListener(this);

		// Row 2
		ImageView ivSlot_5 = (ImageView) findViewById(R.id.GermTraySlot_02_01);
		ivSlot_5.setOnClickListener(this);

		ImageView ivSlot_6 = (ImageView) findViewById(R.id.GermTraySlot_02_02);
		ivSlot_6.setOnClickListener(this);

		ImageView ivSlot_7 = (ImageView) findViewById(R.id.GermTraySlot_02_03);
		ivSlot_7.setOnClickListener(this);

		ImageView ivSlot_8 = (ImageView) findViewById(R.id.GermTraySlot_02_04);
		ivSlot_8.setOnClickListener(this);

		// Row 3
		ImageView ivSlot_9 = (ImageView) findViewById(R.id.GermTraySlot_03_01);
		ivSlot_9.setOnClickListener(this);

		ImageView ivSlot_10 = (ImageView) findViewById(R.id.GermTraySlot_03_02);
		ivSlot_10.setOnClickListener(this);

		ImageView ivSlot_11 = (ImageView) findViewById(R.id.GermTraySlot_03_03);
		ivSlot_11.setOnClickListener(this);

		ImageView ivSlot_12 = (ImageView) findViewById(R.id.GermTraySlot_03_04);
		ivSlot_12.setOnClickListener(this);

	}

	// *****************************************
	// SCREEN CLICK HANDLERS *****
	// ******************************************

	public void onClick(View v) {

		switch (v.getId()) {
		// Handle tray slot clicks
		case R.id.GermTraySlot_01_01: {
			PlantSeedInSlot(1);
			break;
		}
		case R.id.GermTraySlot_01_02: {
			PlantSeedInSlot(2);
			break;
		}
		case R.id.GermTraySlot_01_03: {
			PlantSeedInSlot(3);
			break;
		}
		case R.id.GermTraySlot_01_04: {
			PlantSeedInSlot(4);
			break;
		}
		case R.id.GermTraySlot_02_01: {
			PlantSeedInSlot(5);
			break;
		}
		case R.id.GermTraySlot_02_02: {
			PlantSeedInSlot(6);
			break;
		}
		case R.id.GermTraySlot_02_03: {
			PlantSeedInSlot(7);
			break;
		}
		case R.id.GermTraySlot_02_04: {
			PlantSeedInSlot(8);
			break;
		}
		case R.id.GermTraySlot_03_01: {
			PlantSeedInSlot(9);
			break;
		}
		case R.id.GermTraySlot_03_02: {
			PlantSeedInSlot(10);
			break;
		}
		case R.id.GermTraySlot_03_03: {
			PlantSeedInSlot(11);
			break;
		}
		case R.id.GermTraySlot_03_04: {
			PlantSeedInSlot(12);
			break;
		}
		// Handle Button clicks
		case R.id.LeftTrayButton: {
			if (mNumGermTrays > 1) {
				if (mCurrentTrayNum == 1) {
					mCurrentTrayNum = mNumGermTrays;
				} else {
					mCurrentTrayNum--;
				}
				;
				UpdateTrayNumDisplay();
				// Slots are cleared and the new tray number is stored before the load, since the
				// URL takes the tray number from StateManager and stale images would otherwise
				// stay until the response arrives.
				ClearSeedSlots();
				UpdateTrayNumPref(mCurrentTrayNum);
				UpdateGermTraySeeds();
				mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
			}
			break;
		}
		// Moves to the next tray, wrapping from the last back to 1; with 3 trays, 3 goes to 1.
		case R.id.RightTrayButton: {
			if (mNumGermTrays > 1) {
				if (mCurrentTrayNum == mNumGermTrays) {
					mCurrentTrayNum = 1;
				} else {
					mCurrentTrayNum++;
				}
				;
				UpdateTrayNumDisplay();
				ClearSeedSlots();
				UpdateTrayNumPref(mCurrentTrayNum);
				UpdateGermTraySeeds();

				mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
			}
			break;
		}

		case R.id.BackButton: {
			Intent myIntent = new Intent(this, MyFarmMain.class);
			startActivity(myIntent);
			finish();
			break;
		}

		case R.id.PlantSproutsButton: {
			Intent myIntent = new Intent(this, SeedlingTrayMain.class);
			startActivity(myIntent);
			finish();
			break;
		}

		// Only finishes this activity and starts nothing, so the screen beneath it in the back
		// stack is shown again.
		case R.id.StreetButton: {
			finish();
			break;
		}

		// Lower Nav Bar Menu Handler
		case R.id.NBMyFarmButton: {
			Intent myIntent = new Intent(this, MyFarmMain.class);
			startActivity(myIntent);
			finish();
			break;
		}

		case R.id.NBWeedMarketButton: {
			Intent myIntent = new Intent(this, WeedMarketMain.class);
			startActivity(myIntent);
			finish();
			break;
		}

		case R.id.NBGrowClubButton: {
			Intent myIntent = new Intent(this, GrowClubMain.class);
			startActivity(myIntent);
			finish();
			break;
		}

		case R.id.NBSeedExchangeButton: {
			Intent myIntent = new Intent(this, SeedExchangeMain.class);
			startActivity(myIntent);
			finish();
			break;
		}

		case R.id.NBRealEstateOfficeButton: {
			Intent myIntent = new Intent(this, RealestateMain.class);
			startActivity(myIntent);
			finish();
			break;
		}

		case R.id.NBGrowStoreButton: {
			Intent myIntent = new Intent(this, GrowStoreMain.class);
			startActivity(myIntent);
			finish();
			break;
		}

		}
		;

	}

	// ****************************

	private void UpdateGermTraySeeds() {
		// Starts the tray-contents task, whose onPostExecute repaints the slots and goes on to the
		// inventory and tray-count loads.
		String GermTrayURLString = BuildGetGermTraySeedsURL();
		try {
			new XMLGermTrayListLoader().execute(new URL(GermTrayURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
		;
	}

	/**
	 * The nickname is passed through Uri.encode but the key is appended as stored. The tray number
	 * is taken from StateManager rather than mCurrentTrayNum.
	 */
	private String BuildGetGermTraySeedsURL() {

		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getGermTrayNum());

		String URLBase = "http://www.service-host.example/plantingservices/WS_GetGerminatingByNickname.aspx?wfkey=";

		URLBase += strWFKey;
		URLBase += "&nickname=" + Uri.encode(strNickname);
		URLBase += "&traynum=" + strTrayNum;

		return URLBase;

	}

	/**
	 * Writes the same number to both tray keys. onResume reads the sprout key back into
	 * mCurrentTrayNum, and the URL builders read the germination key.
	 */
	private void UpdateTrayNumPref(int intTrayNum) {
		mStateManager.setGermTrayNum(intTrayNum);
		mStateManager.setCurrentSproutTrayNum(intTrayNum);
	}

	/**
	 * Label reads like "TRAY 2 / 3" for the second of three trays.
	 */
	private void UpdateTrayNumDisplay() {

		String strWorkingString = "TRAY " + String.valueOf(mCurrentTrayNum)
				+ " / " + String.valueOf(mNumGermTrays);

		TextView tvTrayText = (TextView) findViewById(R.id.TrayNumText);
		tvTrayText.setText(strWorkingString);

	}

	/**
	 * Repaints all twelve slots with the stage-0 cutout. UpdateSeedSlot marks each slot as filled,
	 * so the array reset loop must run after these calls; reversing the order would leave every
	 * slot flagged as occupied.
	 */
	private void ClearSeedSlots() {
		// Reset slot images
		UpdateSeedSlot(R.id.GermTraySlot_01_01, 0, 1, 0);
		UpdateSeedSlot(R.id.GermTraySlot_01_02, 0, 2, 0);
		UpdateSeedSlot(R.id.GermTraySlot_01_03, 0, 3, 0);
		UpdateSeedSlot(R.id.GermTraySlot_01_04, 0, 4, 0);

		UpdateSeedSlot(R.id.GermTraySlot_02_01, 0, 5, 0);
		UpdateSeedSlot(R.id.GermTraySlot_02_02, 0, 6, 0);
		UpdateSeedSlot(R.id.GermTraySlot_02_03, 0, 7, 0);
		UpdateSeedSlot(R.id.GermTraySlot_02_04, 0, 8, 0);

		UpdateSeedSlot(R.id.GermTraySlot_03_01, 0, 9, 0);
		UpdateSeedSlot(R.id.GermTraySlot_03_02, 0, 10, 0);
		UpdateSeedSlot(R.id.GermTraySlot_03_03, 0, 11, 0);
		UpdateSeedSlot(R.id.GermTraySlot_03_04, 0, 12, 0);

		// Clear seed arrays
		for (int i = 0; i < 12; i++) {
			SeedSlotVarietyArray[i] = 0;
			SeedSlotSeedStageArray[i] = 0;
			SeedSlotContentsArray[i] = 0;
		}
		;

		// set seed selection to -1
		mStateManager.setCurrentSeedlistSelectedPosNum(-1);

	}

	/**
	 * Turns one parsed record into a repaint. Text that is not a whole number makes parseInt
	 * throw. A slot number outside 1 to 12 leaves the resource ID at 0, which UpdateSeedSlot
	 * skips. For example, "5", "2", "17" paints GermTraySlot_02_01 with the step02 cutout and
	 * stores variety 17 at index 4.
	 */
	private void UpdateSlotNum(String strSlotNum, String strStageNum,
			String strVarietyID) {
		int intSlotNumResourceID = 0;
		int intSlotNum = 0;
		int intStageNum = 0;
		int intVarietyID = 0;

		intSlotNum = Integer.parseInt(strSlotNum);
		intStageNum = Integer.parseInt(strStageNum);
		intVarietyID = Integer.parseInt(strVarietyID);

		switch (intSlotNum) {
		case 1:
			intSlotNumResourceID = R.id.GermTraySlot_01_01;
			break;
		case 2:
			intSlotNumResourceID = R.id.GermTraySlot_01_02;
			break;
		case 3:
			intSlotNumResourceID = R.id.GermTraySlot_01_03;
			break;
		case 4:
			intSlotNumResourceID = R.id.GermTraySlot_01_04;
			break;
		case 5:
			intSlotNumResourceID = R.id.GermTraySlot_02_01;
			break;
		case 6:
			intSlotNumResourceID = R.id.GermTraySlot_02_02;
			break;
		case 7:
			intSlotNumResourceID = R.id.GermTraySlot_02_03;
			break;
		case 8:
			intSlotNumResourceID = R.id.GermTraySlot_02_04;
			break;
		case 9:
			intSlotNumResourceID = R.id.GermTraySlot_03_01;
			break;
		case 10:
			intSlotNumResourceID = R.id.GermTraySlot_03_02;
			break;
		case 11:
			intSlotNumResourceID = R.id.GermTraySlot_03_03;
			break;
		case 12:
			intSlotNumResourceID = R.id.GermTraySlot_03_04;
			break;
		}
		;

		UpdateSeedSlot(intSlotNumResourceID, intStageNum, intSlotNum,
				intVarietyID);

	}

	/**
	 * Chooses the cutout for stages 0 to 4 and keeps the step00 default for any other stage. A
	 * resource ID of 0 paints and records nothing. SlotNum must be 1 to 12, because it indexes the
	 * arrays directly.
	 */
	private void UpdateSeedSlot(int SeedSlotID, int SeedStageNum, int SlotNum,
			int VarietyID) {
		int SeedCutoutShapeResourceID;

		SeedCutoutShapeResourceID = R.drawable.cutout_germ_step00; // Default

		if (SeedSlotID != 0) {
			switch (SeedStageNum) {
			case 0:
				SeedCutoutShapeResourceID = R.drawable.cutout_germ_step00;
				break;
			case 1:
				SeedCutoutShapeResourceID = R.drawable.cutout_germ_step01;
				break;
			case 2:
				SeedCutoutShapeResourceID = R.drawable.cutout_germ_step02;
				break;
			case 3:
				SeedCutoutShapeResourceID = R.drawable.cutout_germ_step03;
				break;
			case 4:
				SeedCutoutShapeResourceID = R.drawable.cutout_germ_step04;
				break;
			}
			;

			// Arrays are indexed by slot number, not by resource ID
			SeedSlotVarietyArray[SlotNum - 1] = VarietyID;
			SeedSlotSeedStageArray[SlotNum - 1] = SeedStageNum;
			SeedSlotContentsArray[SlotNum - 1] = 1;

			PaintSeedSlot(SeedSlotID, SeedCutoutShapeResourceID);

		}
		;

	}

	private void PaintSeedSlot(int SeedSlotResourceID,
			int SeedCutoutShapeResourceID) {

		ImageView ivSeedSlot = (ImageView) findViewById(SeedSlotResourceID);
		ivSeedSlot.setImageResource(SeedCutoutShapeResourceID);

	}

	/**
	 * An empty slot plants the variety currently selected in StateManager. A filled slot stores
	 * the slot number and the "SPROUT" type in StateManager for the detail dialog, which is opened
	 * on top without finishing this screen.
	 */
	private void PlantSeedInSlot(int intSlotNum) {

		if (SeedSlotContentsArray[intSlotNum - 1] == 0) {

			// Get current ID in selection list
			int intVarietyID = mStateManager.getCurrentVarietyID();

			// Update database, array and display
			UpdatePlantSeed(intSlotNum, intVarietyID);

			// Reset display
			mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);

			// Update the top info bar
			mTopInfoBar.loadProfileByNickname();

		} else {
			mStateManager.setCurrentSproutSeedlingDialogType("SPROUT");
			mStateManager.setCurrentSproutSlotNum(intSlotNum);

			Intent myIntent = new Intent(this, SproutSeedlingDetailDialog.class);
			startActivity(myIntent);

		}
		;

	}

	/**
	 * The planting reply is parsed by the same tray-list task. Slots it returns are painted, a
	 * NODATA return code clears the tray, and the inventory and tray count are reloaded
	 * afterwards.
	 */
	private void UpdatePlantSeed(int intSlotNum, int intVarietyID) {

		String PlantSeedURLString = GetPlantSeedURL(intSlotNum, intVarietyID);

		try {
			new XMLGermTrayListLoader().execute(new URL(PlantSeedURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
		;

	}

	/**
	 * Unlike the tray query, this uses the profile service path and adds the slot and variety. The
	 * tray number again comes from StateManager.
	 */
	private String GetPlantSeedURL(int intSlotNum, int intVarietyID) {

		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getGermTrayNum());
		String strVarietyID = String.valueOf(intVarietyID);
		String strSlotNum = String.valueOf(intSlotNum);

		String URLBase = "http://www.service-host.example/profileservices/WS_PlantSeedByNickname.aspx?wfkey=";

		URLBase += strWFKey;
		URLBase += "&nickname=" + Uri.encode(strNickname);
		URLBase += "&traynum=" + strTrayNum;
		URLBase += "&slotnum=" + strSlotNum;
		URLBase += "&varietyid=" + strVarietyID;

		return URLBase;

	}

	// ***************************
	// *** DIALOG UTILITIES
	// *******

	private void displayDialog(String message, boolean endFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (endFlag == true) {
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Close the Dialog, then close the
									// activity
									GerminationTrayMain.this.finish();
								}
							});
		} else {
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
		}
		;
		AlertDialog alert = builder.create();
		alert.show();

	}

	// ***
	// *** ASYNC TASK FOR SEED INVENTORY LIST
	// *******************************************

	private void SynchSeedList() {
		String SeedInventoryURLString = BuildGetInventorySeedsURL();

		try {

			new XMLSeedInventoryListLoader()
					.execute(new URL(SeedInventoryURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();

		}
		;

	}

	/**
	 * This query sends only the encoded nickname, with no key or tray number.
	 */
	private String BuildGetInventorySeedsURL() {

		String strNickname = mStateManager.getCurrentNickname();

		String URLBase = "http://www.service-host.example/profileservices/WS_GetSeedInventoryByNickname.aspx?nickname=";
		URLBase += Uri.encode(strNickname);

		return URLBase;

	}

	/**
	 * Builds one map per seed record and wraps the list in a SeedInventoryAdapter off the UI
	 * thread. onPostExecute then installs the adapter and starts the tray-count load.
	 */
	private class XMLSeedInventoryListLoader extends
			AsyncTask<URL, String, String> {

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		int mapfield = 0;
		String strSeedImageResourceID = "";
		String strQualityStarImageResourceID = "";
		SeedInventoryAdapter seedadapter;

		@Override
		protected String doInBackground(URL... param) {
			try {
				// Get URL
				URL myFeedUrl = param[0];

				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser myFeedParser = parserCreator.newPullParser();
				myFeedParser.setInput(myFeedUrl.openStream(), null);

				publishProgress("Parsing...");
				int parserEvent = myFeedParser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					switch (parserEvent) {

					// Each field's text is read from the event right after its start tag, so the
					// text must follow the tag directly.
					case XmlPullParser.START_TAG:
						String tag = myFeedParser.getName();

						if (tag.equals("VarietyID")) {
							myFeedParser.next();
							Log.e("XMLList", "VarietyID = "
									+ myFeedParser.getText());
							map.put("VarietyID", myFeedParser.getText());
							mapfield = 1;
						}
						if (tag.equals("VarietyName")) {
							myFeedParser.next();
							Log.e("XMLList", "VarietyName = "
									+ myFeedParser.getText());
							map.put("VarietyName", myFeedParser.getText());
							mapfield = 2;
						}
						if (tag.equals("SeedCount")) {
							myFeedParser.next();
							Log.e("XMLList", "SeedCount = "
									+ myFeedParser.getText());
							// The SeedCount value is stored under the key "Available", which the
							// adapter shows in Available_Amount_Cell.
							map.put("Available", myFeedParser.getText());
							mapfield = 3;
						}
						if (tag.equals("DifficultyLevel")) {
							myFeedParser.next();
							Log.e("XMLList", "DifficultyLevel = "
									+ myFeedParser.getText());
							// Difficulty is shown with an "L" prefix, so "3" becomes "L3".
							map.put("DifficultyLevel",
									"L" + myFeedParser.getText());
							mapfield = 4;
						}
						if (tag.equals("PotencyLevel")) {
							myFeedParser.next();
							Log.e("XMLList", "PotencyLevel = "
									+ myFeedParser.getText());
							// Potency and base seed type are not stored as text; ImageSwitchBox
							// turns them into image resource strings for the row's image views.
							strQualityStarImageResourceID = mImageSwitchBox
									.QualityStarImageSwitchBox(myFeedParser
											.getText());
							map.put("QualityStarImage",
									strQualityStarImageResourceID);
							mapfield = 5;
						}
						if (tag.equals("SeedBuyPrice")) {
							myFeedParser.next();
							Log.e("XMLList", "SeedBuyPrice = "
									+ myFeedParser.getText());
							map.put("SeedBuyPrice", myFeedParser.getText());
							mapfield = 6;
						}
						if (tag.equals("BaseSeedType")) {
							myFeedParser.next();
							Log.e("XMLList", "BaseSeedType = "
									+ myFeedParser.getText());
							strSeedImageResourceID = mImageSwitchBox
									.SeedImageSwitchBox(myFeedParser.getText());
							map.put("SeedImage", strSeedImageResourceID);
							mapfield = 7;
						}
						break;

					case XmlPullParser.END_TAG:
						break;
					}
					// BaseSeedType closes a seed record
					if (mapfield == 7) {
						mylist.add(map);
						map = new HashMap<String, String>();
						mapfield = 0;
					}

					parserEvent = myFeedParser.next();
				}

			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure.";
			}

			String[] fieldData = new String[] { "SeedImage", "VarietyName",
					"DifficultyLevel", "SeedBuyPrice", "Available",
					"QualityStarImage" };

			// Sets the seed dialog type to "INFO" before the adapter is built.
			mStateManager.setCurrentSeedDialogType("INFO");

			// Set up array for display
			seedadapter = new SeedInventoryAdapter(mActivity,
					GerminationTrayMain.this, mylist,
					R.layout.seedinventory_row, fieldData, layoutResIDs);

			return "Done..."; // Return Message
		}

		@Override
		protected void onCancelled() {
			Log.e("Net", "Async task Cancelled");
		}

		// Called when there's a status to be updated
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Not used in this case
		}

		// Called once the background activity has completed
		@Override
		protected void onPostExecute(String result) {
			// reset traffic monitor
			mTopInfoBar.UpdateTrafficMonitor("black");

			// UPDATE THE DISPLAY
			SeedInventoryList.setAdapter(seedadapter);

			SeedInventoryList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping a row only marks that position as selected in the adapter.
							seedadapter.setSelectedPosition(position);
						}
					});

			// Update the traycount
			GetNumTrays();

		}

		// Called before the background activity has started.
		@Override
		protected void onPreExecute() {
			// set green light on traffic monitor
			mTopInfoBar.UpdateTrafficMonitor("green");

		}

	}

	// ************************
	// *** ASYNC TASK FOR # OF TRAYS
	// **************************

	private void GetNumTrays() {
		String NumTraysURLString = BuildGetNumTraysURL();

		try {
			new XMLNumTraysLoader().execute(new URL(NumTraysURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();

		}
		;

	}

	private String BuildGetNumTraysURL() {

		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();

		String URLBase = "http://www.service-host.example/profileservices/WS_GetNumGermTraysByNickname.aspx?wfkey=";
		URLBase += strWFKey;
		URLBase += "&nickname=" + Uri.encode(strNickname);

		return URLBase;

	}

	private class XMLNumTraysLoader extends AsyncTask<URL, String, String> {

		/**
		 * Defaults to "1" and is reset before parsing, so a reply without a NumTrays element gives
		 * one tray. If several are present, the last one wins.
		 */
		String strNumTrays = "1";

		@Override
		protected String doInBackground(URL... param) {
			try {
				// Get URL
				URL myFeedUrl = param[0];

				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser myFeedParser = parserCreator.newPullParser();
				myFeedParser.setInput(myFeedUrl.openStream(), null);

				publishProgress("Parsing...");
				strNumTrays = "1";

				int parserEvent = myFeedParser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					switch (parserEvent) {

					case XmlPullParser.START_TAG:
						String tag = myFeedParser.getName();

						if (tag.equals("NumTrays")) {
							myFeedParser.next();
							Log.e("XML", "NumTrays = " + myFeedParser.getText());
							strNumTrays = myFeedParser.getText();

						}

						break;

					case XmlPullParser.END_TAG:

						break;
					}

					parserEvent = myFeedParser.next();
				}

			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure.";
			}

			return "Done..."; // Return Message
		}

		@Override
		protected void onCancelled() {
			Log.e("Net", "Async task Cancelled");
		}

		// Called when there's a status to be updated
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Not used in this case
		}

		// Called once the background activity has completed
		@Override
		protected void onPostExecute(String result) {
			// reset traffic monitor
			mTopInfoBar.UpdateTrafficMonitor("black");
			// The text is parsed even after a failed load, keeping whatever value was reached. A
			// reply of "3" gives mNumGermTrays 3 and a label such as "TRAY 1 / 3".
			mNumGermTrays = Integer.parseInt(strNumTrays);
			UpdateTrayNumDisplay();

		}

		// Called before the background activity has started.
		@Override
		protected void onPreExecute() {
			// set green light on traffic monitor
			mTopInfoBar.UpdateTrafficMonitor("green");

		}

	}

	// ********************************
	// *************************
	// *** ASYNC TASK FOR SEED LIST
	// ***********************************

	private class XMLGermTrayListLoader extends
			AsyncTask<URL, String, String> {

		int mapfield = 0;
		String strSlotNum = "";
		String strVarietyID = "";
		String strStageNum = "";
		String strReturnCode = "VOID";
		/**
		 * Each row holds slot number, stage and variety ID as text, in that order. Rows never
		 * filled stay null and are skipped in onPostExecute. A thirteenth record throws inside the
		 * try, so only the first twelve are painted.
		 */
		String SlotsArray[][] = new String[12][3];
		int intSlotCount = 0;

		@Override
		protected String doInBackground(URL... param) {
			try {
				// Get URL
				URL myFeedUrl = param[0];

				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser myFeedParser = parserCreator.newPullParser();

				myFeedParser.setInput(myFeedUrl.openStream(), null);

				publishProgress("Parsing...");
				int parserEvent = myFeedParser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					switch (parserEvent) {

					case XmlPullParser.START_TAG:
						String tag = myFeedParser.getName();

						if (tag.equals("SlotNum")) {
							myFeedParser.next();
							Log.e("XMLList", "SlotNum = "
									+ myFeedParser.getText());
							strSlotNum = myFeedParser.getText();
							mapfield = 1;
						}
						if (tag.equals("VarietyID")) {
							myFeedParser.next();
							Log.e("XMLList", "VarietyID = "
									+ myFeedParser.getText());
							strVarietyID = myFeedParser.getText();
							mapfield = 2;
						}
						// StageNum closes a record, so SlotNum and VarietyID must come before it
						// in each slot entry.
						if (tag.equals("StageNum")) {
							myFeedParser.next();
							Log.e("XMLList", "StageNum = "
									+ myFeedParser.getText());
							strStageNum = myFeedParser.getText();
							mapfield = 3;
						}

						// A return code also closes the record; it is read here so onPostExecute
						// can react to "NODATA".
						if (tag.equals("ReturnCode")) {
							myFeedParser.next();
							Log.e("XMLList", "ReturnCode = "
									+ myFeedParser.getText());
							strReturnCode = myFeedParser.getText();
							mapfield = 3;
						}

						break;

					case XmlPullParser.END_TAG:
						break;
					}
					if (mapfield == 3) {
						if (strSlotNum != "") {
							SlotsArray[intSlotCount][0] = strSlotNum;
							SlotsArray[intSlotCount][1] = strStageNum;
							SlotsArray[intSlotCount][2] = strVarietyID;

							intSlotCount++;
						}
						;
						mapfield = 0;
					}

					parserEvent = myFeedParser.next();
				}

			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure.";
			}

			return "Done..."; // Return Message
		}

		@Override
		protected void onCancelled() {
			Log.e("Net", "Async task Cancelled");
		}

		// Called when there's a status to be updated
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Not used in this case
		}

		// Called once the background activity has completed
		@Override
		protected void onPostExecute(String result) {
			// reset traffic monitor
			mTopInfoBar.UpdateTrafficMonitor("black");

			// Update seed slots from returned data
			if (strReturnCode.compareTo("NODATA") == 0) {
				ClearSeedSlots();
			} else {
				for (int i = 0; i < 12; i++) {
					if (SlotsArray[i][0] != null) {
						UpdateSlotNum(SlotsArray[i][0], SlotsArray[i][1],
								SlotsArray[i][2]);

					}
					;

				}
				;
			};
			// UPDATE THE SEED INVENTORY LIST
			SynchSeedList();

		}

		// Called before the background activity has started.
		@Override
		protected void onPreExecute() {
			// set green light on traffic monitor
			mTopInfoBar.UpdateTrafficMonitor("green");

		}
	}

}
