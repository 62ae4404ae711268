/*
 * Drives the close-up screen for one plant in a tray cell: it chooses a layout from the screen
 * size, loads data from web services as XML, and draws the plant in stacked layers. At startup
 * setContentViewMain resets every layer and starts XMLGearInventoryListLoader. When that loader
 * finishes it fills the gear strip and starts XMLPlantStageLoader, which redraws plant, buds, grow
 * medium, buffs and percentages. Tapping the plant reads the selected supply ID from
 * mStateManager, tints a glow layer, and for a real selection posts the use request, which reruns
 * the same two-loader chain. BackgroundCounter clears the glow and action icon about one second
 * later.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlantDetail extends Activity implements View.OnClickListener	{
	
	/**
	 * Blank drawable used wherever a layer should show nothing: cleared plant and bud layers,
	 * empty buff slots, unknown glow stages and the "CLEAR" grow medium.
	 */
	public final static int DEFAULT_DRAWABLE_ID = R.drawable.spacer; 
	
	/**
	 * Layout resource chosen in onCreate from the screen size; 0 means no layout matched, and
	 * onResume checks that value before touching any view.
	 */
	private int RunLayout = 0;
	/**
	 * Stage number of the plant last drawn by UpdatePlantDisplay, so that a tap tints the glow
	 * image that matches the plant's current stage.
	 */
	private int mCurrentPlantPhase = 0;
	
	StateManager mStateManager;
	TextView mStatus = null;
	ListView GearInventoryList = null;
	/**
	 * View IDs given to GearStripAdapter next to the field keys built in
	 * XMLGearInventoryListLoader.
	 */
	int[] layoutResIDs = { R.id.SupplyImage };
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	TopInfoBar mTopInfoBar = new TopInfoBar(this);
	/**
	 * Outer activity reference that the gear loader passes to GearStripAdapter as its Activity
	 * argument.
	 */
	Activity mActivity = this;
	
	/**
	 * Display size in pixels, read once in onCreate and used both to pick RunLayout and by
	 * Initializer to decide on the cropped background.
	 */
	private int width;
	private int height;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       //*** Layout Checker
        
        
        WindowManager w = getWindowManager();
        // Raw size of the default display; the exact comparisons below depend on these pixel
        // values and on the orientation at launch.
        Display d = w.getDefaultDisplay();
        this.width = d.getWidth();
        this.height = d.getHeight();
        
        // Checks run in order and a later match overwrites an earlier one. For example, 320 wide
        // gives plant_zoom_480, 480x800 gives plant_zoom_800 and 540 wide gives the large layout,
        // while 400 wide, or 480 wide at any height other than 800 or 854, leaves 0.
        if (this.width <= 320) {
    		// Run 480x320 layout
        	RunLayout = R.layout.plant_zoom_480;
        }
        
        // At exactly 480 wide only the two listed heights have a layout; any other height falls
        // through to the unsupported message.
        if (this.width == 480) {
        	if (this.height == 800) {
        		RunLayout = R.layout.plant_zoom_800;
        	}            		
        	if (this.height == 854) {
    			RunLayout = R.layout.plant_zoom_854;
    		}            		
        }
        
        // Every width above 480 shares one layout, whatever the height.
        if (this.width > 480) {
        	// Run above 480 layout
    		RunLayout = R.layout.plant_zoom_large_rez;
        }
        
        // Returning here skips StateManager creation and Initializer, so no views are bound, and
        // the dialog's OK button closes the activity.
        if (RunLayout == 0) { 
        	// Unsupported screen size, show message and exit
        	this.displayDialog("This device is not supported.", true);
        	return;
        }
             
        // Now Initialize
        
        this.mStateManager = new StateManager(this);
    	// The state manager must exist before Initializer, because setContentViewMain builds URLs
    	// from it and resets its selected supply.
    	this.Initializer();

   
    }
	
	@Override
	public void onPause()	{
		// Do super activity
		super.onPause();
		
	}
	
	@Override
	public void onResume()	{

		// Do super activity
		super.onResume();
		if (RunLayout == 0) return; // no layout: only the closing dialog shows
		
		// Runs again on every resume so the top bar reloads the profile after the user returns
		// from another screen.
		this.mTopInfoBar.loadProfileByNickname();
		
	}
	
	/**
	 * Sets up the chosen layout, then, only when the screen is exactly 800 high, replaces the main
	 * table's background with a crop of the 854-high screen image.
	 */
	private void Initializer()	{
		
		// Boot with this screen
		setContentViewMain(RunLayout);
		
		// This test uses height alone, so any layout, including the large one, gets the cropped
		// background when the display is 800 pixels high.
		if (this.height == 800) {
			
			TableLayout mLayout = (TableLayout)findViewById(R.id.MainScreenTable);
			
			// Takes the top-left 480x800 region of the decoded 854-high bitmap, dropping the
			// bottom 54 rows; createBitmap throws if the decoded image is smaller than 480x800.
			Bitmap croppedBitmap = Bitmap.createBitmap(
					BitmapFactory.decodeStream( this.getResources().openRawResource( R.drawable.screen_plantzoom_854 ) ), 0, 0, 480, 800);
			
			Drawable bmd = new BitmapDrawable(croppedBitmap);
			mLayout.setBackgroundDrawable(bmd);
			
			
		}
		
	}
	
	// General Error Messaging with bool exit
	private void displayDialog(String message, boolean endFlag) {
	    // Shows a modal message with one OK button; with endFlag true, OK finishes the activity,
	    // otherwise it only dismisses the dialog.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    // setCancelable(false) in both branches means the back key cannot dismiss the dialog; OK
	    // is the only way out.
	    if (endFlag)	{
		    builder.setMessage(message)
		           .setCancelable(false)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    PlantDetail.this.finish();
		               }
		           });
	    }
	    else {
		    builder.setMessage(message)
	               .setCancelable(false)
	               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               // Empty handler: the dialog closes on its own when the button is pressed, and
	               // the activity stays open.
	               public void onClick(DialogInterface dialog, int id) {
	            	   
	               }
	           });
	    }
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	    
	}
	
	// Only for onCreate
	public void setContentViewMain(int LayoutResource)	{
		
		// The content view must be set before any findViewById below, or every lookup would return
		// null.
		setContentView(LayoutResource);
		
		// The list view is stored before the gear loader starts; its onPostExecute, run later on
		// the UI thread, sets the adapter on this field.
		this.GearInventoryList  = (ListView) findViewById(R.id.GearInventoryList);		
		this.SynchGearStrip();
		
		// Assign onClick Listeners
		this.setUIClickListeners();
		
		Button btnBack = (Button) findViewById(R.id.BackButton);	
		btnBack.setOnClickListener(this);
		
		Button btnStreet = (Button) findViewById(R.id.StreetButton);
		btnStreet.setOnClickListener(this);
		
		this.setLowerNavOnClickListeners();
		
		// Puts every layer into its empty state so no stale plant is shown while the loaders run.
		this.ClearPlantImages();
		this.ClearBuffImages();
		
		this.UpdatePercentDisplay("0", "0", "0");
		this.UpdateGrowMediumDisplay("CLEAR");
		
		this.mTopInfoBar.loadProfileByNickname();
		// Starts with no supply selected, so a tap before any gear strip selection gives the
		// yellow glow instead of a use request.
		this.mStateManager.setCurrentGearStripSupplyID(0);
		
	}
	
	/**
	 * Wires the six bottom navigation buttons to onClick, which opens the matching screen and
	 * finishes this one.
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
	 * Tints the glow layer behind the plant. The color picks a multiply tint, and the stage picks
	 * which glow image to use. Stages 10 through 17 map to images 2 through 9, stages 18 through
	 * 25 and 99 all map to image 10, and 100 maps to image 0. Any other stage keeps the blank
	 * drawable.
	 */
	private void SetPlantGlow(int intStageNum, String strGlowColor) {

		String strResourceID = String.valueOf(DEFAULT_DRAWABLE_ID);
		
		int intColorR = 0;
		int intColorG = 0;
		int intColorB = 0;
		
		// Unknown color names, including "YELLOW", fall to the last branch and get the yellow
		// tint.
		if (strGlowColor.compareTo("GREEN") == 0) {
			// GREEN - Valid
			intColorR = 25;
			intColorG = 255;
			intColorB = 25;
		} else if (strGlowColor.compareTo("RED") == 0) {
			// RED - Valid
			intColorR = 255;
			intColorG = 25;
			intColorB = 25;
		} else if (strGlowColor.compareTo("NONE") == 0) {
			// NONE - Valid
			intColorR = 0;
			intColorG = 0;
			intColorB = 0;
		} else {
			// YELLOW - default w/ nothing selected
			intColorR = 255;
			intColorG = 255;
			intColorB = 100;			
		}

		// Stages from 18 upward share one glow image because the plant outline stays the same
		// while only the bud layer changes in UpdatePlantDisplay.
		switch (intStageNum) {
		// Assign image number to the string
		
		case 10: 
		        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("2");
		        break;
		case 11: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("3");
			        break;
		case 12: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("4");
			        break;
		case 13: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("5");
			        break;
		case 14: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("6");
			        break;
		case 15: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("7");
			        break;
		case 16: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("8");
			        break;
		case 17: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("9");
			        break;
		case 18: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
			        break;
		case 19: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
			        break;
		case 20: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
			        break;
		case 21: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
			        break;
		case 22: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
			        break;
		case 23: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
			        break;
		case 24: 
				    strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
				    break;
		case 25: 
				    strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
				    break;
		case 99: 
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("10");
			        break;
		// Stage 100 is not a growth stage; BackgroundCounter passes it with "NONE" to clear the
		// glow.
		case 100:
			        strResourceID = this.mImageSwitchBox.PlantGlowBaseImageSwitchBox("0");
			        break;
		}
		
		TableRow trPlantGlowLayer = (TableRow) findViewById(R.id.PlantGlowLayer);

		// The switch box returns a drawable resource ID as a decimal string, which is parsed back
		// to an int here; a non-numeric string throws NumberFormatException.
		Drawable d = this.getResources().getDrawable(Integer.parseInt(strResourceID)); 
		// MULTIPLY scales each channel by color/255. For example, GREEN (25,255,25) keeps full
		// green and cuts red and blue to about a tenth, while NONE (0,0,0) turns the image fully
		// black.
		d.setColorFilter(Color.rgb(intColorR, intColorG, intColorB), PorterDuff.Mode.MULTIPLY);
		
		trPlantGlowLayer.setBackgroundDrawable(d); 
		
	}
	
	/**
	 * Resets the plant view to blank. The grow medium layer goes back to the bag-of-soil image,
	 * not to the blank drawable that UpdateGrowMediumDisplay uses for "CLEAR".
	 */
	private void ClearPlantImages() {
		
		TableLayout tlGrowMediumLayer = (TableLayout) findViewById(R.id.GrowMediumLayer);
		tlGrowMediumLayer.setBackgroundResource(R.drawable.plant01_sideviewfull_1to18_gm_bagsoil);


		ImageView ivPlantZoom = (ImageView) findViewById(R.id.PlantZoom);
		ivPlantZoom.setImageResource(DEFAULT_DRAWABLE_ID); 
		ivPlantZoom.setBackgroundResource(DEFAULT_DRAWABLE_ID);

		
	}

	/**
	 * Blanks all eleven status icons: four debuffs, three buffs and four resist pies, the same
	 * views UpdateBuffDisplays fills.
	 */
	private void ClearBuffImages() {
		
		// BAD BUFFS
		
		ImageView ivWorkingView = (ImageView) findViewById(R.id.BadBuffFungus);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		ivWorkingView = (ImageView) findViewById(R.id.BadBuffNutrition);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		ivWorkingView = (ImageView) findViewById(R.id.BadBuffBugs);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		ivWorkingView = (ImageView) findViewById(R.id.BadBuffHydro);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		
		// GOOD BUFFS
		
		ivWorkingView = (ImageView) findViewById(R.id.GoodBuffGrowth);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		ivWorkingView = (ImageView) findViewById(R.id.GoodBuffQuality);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		ivWorkingView = (ImageView) findViewById(R.id.GoodBuffYield);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		// RESISTS
		
		ivWorkingView = (ImageView) findViewById(R.id.ResistFungusPie);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		ivWorkingView = (ImageView) findViewById(R.id.ResistBugsPie);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		ivWorkingView = (ImageView) findViewById(R.id.ResistHydroPie);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);

		ivWorkingView = (ImageView) findViewById(R.id.ResistNutrientsPie);
		ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		
	}
	
	/**
	 * Both the plant image and the details button send their clicks to onClick, which tells them
	 * apart by view ID.
	 */
	private void setUIClickListeners() {

		ImageView ivPlantZoom = (ImageView) findViewById(R.id.PlantZoom);
		ivPlantZoom.setOnClickListener(this);

		Button ivDetailsButton = (Button) findViewById(R.id.PlantDetailsButton);
		ivDetailsButton.setOnClickListener(this);

	}

	/**
	 * Starts an XMLPlantStageLoader for the current tray and cell; all drawing happens later in
	 * that loader's onPostExecute.
	 */
	private void UpdatePlantDetails() { 
		
    	// Load the plant details for the current tray cell
    	String PlantPlotURLString = this.BuildGetPlantByNicknameTrayCellURL();

    	try {
            URL PlantStageURI = new URL(PlantPlotURLString);    
            new XMLPlantStageLoader().execute(PlantStageURI);    		
	    	
    	} catch (MalformedURLException e) {
    		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
    	}
		    	    	
		
	}
	
	/**
	 * Sends the use request by running the gear inventory loader on the use URL. The response is
	 * parsed as a gear list, and its onPostExecute then rebuilds the strip and reloads the plant.
	 */
	private void UseConsumableOnPlant() { 
		
    	// Apply the selected supply and reload the gear strip
    	String GearInventoryURLString = this.BuildUseConsumableURL();

    	try {
            URL GearInventoryURI = new URL(GearInventoryURLString);    
            new XMLGearInventoryListLoader().execute(GearInventoryURI);    		
	    	
    	} catch (MalformedURLException e) {
    		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
    	}
		    	    	
		
	}
	
	
	/**
	 * Handles a tap on the plant. A negative supply ID gives a red glow and a zero gives a yellow
	 * glow; in both cases the default action icon shows and the glow flashes off after a second.
	 * Any positive ID gives a green glow with that supply's icon and sends the use request.
	 */
	private void ProcessPlantPress() { 
		
		int intGearStripSupplyID = this.mStateManager.getCurrentGearStripSupplyID();
		
		if (intGearStripSupplyID <= -1) {

			// Invalid selection - do nothing w/ RED glow
			this.SetPlantGlow(this.mCurrentPlantPhase, "RED");
			
			this.UpdateActivityIconDisplay("10");
			
			// Only the no-use branches call FlashGlow here; on the green path the flash comes from
			// the gear loader's onPostExecute once the use request completes.
			this.FlashGlow();

		} else if (intGearStripSupplyID == 0) {

			// Nothing selected - YELLOW glow
			this.SetPlantGlow(this.mCurrentPlantPhase, "YELLOW");
			
			this.UpdateActivityIconDisplay("10");
			
			this.FlashGlow();
			
		} else {
			
			// If there is a selected value, do it - GREEN glow
			this.SetPlantGlow(this.mCurrentPlantPhase, "GREEN");
			
			this.UpdateActivityIconDisplay(String.valueOf(intGearStripSupplyID));
			
			// The glow and icon are set before the network call, so the player sees feedback at
			// once even if the request later fails.
			this.UseConsumableOnPlant();
			
		}
		
		
	}

	/**
	 * Shows the action icon for a supply. Several supply IDs map to one icon key; for example 29,
	 * 30 and 31 all use key "1". Any ID not listed, such as the "10" passed for the red and yellow
	 * cases, gets key "0".
	 */
	private void UpdateActivityIconDisplay(String strSupplyID) {
		
		String strActivityResource = "0";
		int intActivityResource = 0;
		int intSupplyID = Integer.parseInt(strSupplyID);

		switch(intSupplyID)	{
		// Cases without a statement fall through, so all three IDs share key "1".
		case 29:
		case 30:
		case 31:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("1");
	        break;
		case 32:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("2");
	        break;
		case 33:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("5");
	        break;
		case 36:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("8");
	        break;
		case 37:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("6");
	        break;
		case 38:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("4");
	        break;
		case 39:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("7");
	        break;
		case 47:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("3");
	        break;
		default:
			strActivityResource = this.mImageSwitchBox.ActivityIconImageSwitchBox("0");
	        break;
		}
		
		// The switch box result is a resource ID as a decimal string and must parse as an int.
		intActivityResource = Integer.parseInt(strActivityResource);
		
		ImageView ivActionIcon = (ImageView) findViewById(R.id.ActivityIcon);
		ivActionIcon.setImageResource(intActivityResource);

	}
	
	/**
	 * Draws the plant for a variety and stage. The bud drawable goes in the image slot and the
	 * plant drawable in the background, so the buds sit on top of the plant within one view. It
	 * also records the stage for the glow and sets the details button's background from the
	 * variety.
	 */
	private void UpdatePlantDisplay(String strVarietyID, String strStageNum) {
		
		String strPlantResource = "0";
		String strBudResource = "0";
		int intPlantResource = 0;
		int intBudResource = 0;

		int intStageNum = Integer.parseInt(strStageNum);
		
		// Saved before drawing so that a later tap on the plant tints the glow image for this same
		// stage.
		this.mCurrentPlantPhase = intStageNum;
		
		Button btnPlantDetails = (Button) findViewById(R.id.PlantDetailsButton);
		// The details button shows a bud picture chosen by variety, not by stage.
		btnPlantDetails.setBackgroundResource(Integer.parseInt(this.mImageSwitchBox.BudImageSwitchBox(strVarietyID)));
		
		// Stages 10 to 17 pick plant images 2 to 9 with no buds. Stages 18 to 25 use plant image
		// 10 with bud images 1 to 8, and 99 uses bud image 9. For example, stage 20 gives plant
		// "10" and bud "3". Any other stage leaves both at "0".
		switch(intStageNum)	{
		case 10:  
			        strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("2");
			        strBudResource = "0";
			        break;
		case 11:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("3"); 
					strBudResource = "0";
			        break;
		case 12:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("4"); 
					strBudResource = "0";
			        break;
		case 13:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("5"); 
					strBudResource = "0";
			        break;
		case 14:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("6"); 
					strBudResource = "0";
			        break;
		case 15:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("7"); 
					strBudResource = "0";
			        break;
		case 16:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("8"); 
					strBudResource = "0";
			        break;
		case 17:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("9"); 
					strBudResource = "0";
			        break;
		case 18:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10"); 
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("1");
			        break;
		case 19:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10");
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("2");
			        break;
		case 20:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10");
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("3");
			        break;
		case 21:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10");
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("4");
			        break;
		case 22:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10");
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("5");
			        break;
		case 23:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10");
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("6");
			        break;
		case 24:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10");
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("7");
			        break;
		case 25:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10");
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("8");
			        break;
		case 99:  
					strPlantResource = this.mImageSwitchBox.PlantLayerBaseImageSwitchBox("10");
					strBudResource = this.mImageSwitchBox.BudLayerBaseImageSwitchBox("9");
		        break;
		}
		
		// True when no case above assigned a value, because the "0" literal set at the top is the
		// same interned string; the layer then shows the blank drawable.
		if (strPlantResource == "0") {
			intPlantResource = DEFAULT_DRAWABLE_ID;
		} else {
			intPlantResource = Integer.parseInt(strPlantResource);
		}
		
		if (strBudResource == "0") {
			intBudResource = DEFAULT_DRAWABLE_ID;
		} else {
			intBudResource = Integer.parseInt(strBudResource);
		}
		
		// Split off Buds and Plants, as bud layer resource will be applied to plant resource image button
		ImageView ivPlantZoom = (ImageView) findViewById(R.id.PlantZoom);
		// Image first, then background; both land on the one PlantZoom view.
		ivPlantZoom.setImageResource(intBudResource); 
		ivPlantZoom.setBackgroundResource(intPlantResource);
		
	}
	
/**
 * Shows or blanks each status icon. Every argument must parse as an integer, and any value above
 * zero shows its icon. An empty string, which is the loader's default when a tag is absent, throws
 * NumberFormatException here.
 */
private void UpdateBuffDisplays(String	strFungusDebuff, 
		String	strNutritionDebuff, 
		String	strInfestedDebuff, 
		String	strHydroDebuff,
		String	strFasterBuff, 
		String	strPlusQualityBuff, 
		String	strPlusYieldBuff, 
		String  strFungus_Resist_Num,
		String	strNutritionResistNum,
		String	strInfestedResistNum,
		String	strHydroResistNum) {
		
		// BAD BUFFS
		
		ImageView ivWorkingView = (ImageView) findViewById(R.id.BadBuffFungus);
		// Zero and negative values both blank the icon; only a positive count shows it.
		if (Integer.parseInt(strFungusDebuff) > 0)	{
			ivWorkingView.setImageResource(R.drawable.ig_120x120_badbuff_fungus);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		ivWorkingView = (ImageView) findViewById(R.id.BadBuffNutrition);
		if (Integer.parseInt(strNutritionDebuff) > 0)	{
			ivWorkingView.setImageResource(R.drawable.ig_120x120_badbuff_nutrition);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		ivWorkingView = (ImageView) findViewById(R.id.BadBuffBugs);
		if (Integer.parseInt(strInfestedDebuff) > 0)	{
			ivWorkingView.setImageResource(R.drawable.ig_120x120_badbuff_bugs);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		ivWorkingView = (ImageView) findViewById(R.id.BadBuffHydro);
		if (Integer.parseInt(strHydroDebuff) > 0)	{
			ivWorkingView.setImageResource(R.drawable.ig_120x120_badbuff_hydration);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}
		
		// GOOD BUFFS
		
		ivWorkingView = (ImageView) findViewById(R.id.GoodBuffGrowth);
		if (Integer.parseInt(strFasterBuff) > 0)	{
			ivWorkingView.setImageResource(R.drawable.ig_120x120_goodbuff_plusgrowth);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		ivWorkingView = (ImageView) findViewById(R.id.GoodBuffQuality);
		if (Integer.parseInt(strPlusQualityBuff) > 0)	{
			ivWorkingView.setImageResource(R.drawable.ig_120x120_goodbuff_plusquality);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		ivWorkingView = (ImageView) findViewById(R.id.GoodBuffYield);
		if (Integer.parseInt(strPlusYieldBuff) > 0)	{
			ivWorkingView.setImageResource(R.drawable.ig_120x120_goodbuff_plusyield);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		// RESISTS
		
		ivWorkingView = (ImageView) findViewById(R.id.ResistFungusPie);
		// Each resist pie shows a single image whenever its count is positive, so 1 and 50 look
		// the same.
		if (Integer.parseInt(strFungus_Resist_Num) > 0)	{
			ivWorkingView.setImageResource(R.drawable.f);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		ivWorkingView = (ImageView) findViewById(R.id.ResistBugsPie);
		if (Integer.parseInt(strInfestedResistNum) > 0)	{
			ivWorkingView.setImageResource(R.drawable.i);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		ivWorkingView = (ImageView) findViewById(R.id.ResistHydroPie);
		if (Integer.parseInt(strHydroResistNum) > 0)	{
			ivWorkingView.setImageResource(R.drawable.h);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}

		ivWorkingView = (ImageView) findViewById(R.id.ResistNutrientsPie);
		if (Integer.parseInt(strNutritionResistNum) > 0)	{
			ivWorkingView.setImageResource(R.drawable.n);
		} else {
			ivWorkingView.setImageResource(DEFAULT_DRAWABLE_ID);
		}
		
	}
	
	/**
	 * Writes the three percentages with a "%" suffix. Values at or below zero show "0%", so "45"
	 * shows "45%" and "-3" shows "0%". Each string must parse as an int, so "12.5" or "" would
	 * throw.
	 */
	private void UpdatePercentDisplay(String strPercentageComplete, String strQualityPercent, String strYieldPercent) {

		TextView tvWorkingView = (TextView) findViewById(R.id.CompleteText);
		// On the positive branch the original string is shown as received, so "007" would appear
		// as "007%".
		if (Integer.parseInt(strPercentageComplete) > 0)	{
			tvWorkingView.setText(strPercentageComplete + "%");
		} else {
			tvWorkingView.setText("0%");
		}

		tvWorkingView = (TextView) findViewById(R.id.QualityText);
		if (Integer.parseInt(strQualityPercent) > 0)	{
			tvWorkingView.setText(strQualityPercent + "%");
		} else {
			tvWorkingView.setText("0%");
		}

		tvWorkingView = (TextView) findViewById(R.id.QuantityText);
		if (Integer.parseInt(strYieldPercent) > 0)	{
			tvWorkingView.setText(strYieldPercent + "%");
		} else {
			tvWorkingView.setText("0%");
		}

		
	}
	
	/**
	 * Maps a grow medium code to its side-view image with exact, case-sensitive matching.
	 * "potsoil" or any other unknown text, like "CLEAR", gives the blank drawable.
	 */
	private void UpdateGrowMediumDisplay(String strGrowMedium) {

		int intGrowMediumResource = 0;
		
		if (strGrowMedium.compareTo("POTSOIL") == 0) {
			
			intGrowMediumResource = R.drawable.plant01_sideviewfull_1to18_gm_potsoil;
			
		} else if (strGrowMedium.compareTo("PERLITE") == 0) {
			
			intGrowMediumResource = R.drawable.plant01_sideviewfull_1to18_gm_bagperlite;
			
		} else if (strGrowMedium.compareTo("ROCKWOOL") == 0) {
			
			intGrowMediumResource = R.drawable.plant01_sideviewfull_1to18_gm_rockwoolcube;
			
		} else if (strGrowMedium.compareTo("SACK") == 0) {
			
			intGrowMediumResource = R.drawable.plant01_sideviewfull_1to18_gm_bagsoil;
			
		} else {
			// CLEAR
			intGrowMediumResource = DEFAULT_DRAWABLE_ID;
		}
		
		
		// The grow medium image is the background of this table, which is the same layer
		// ClearPlantImages resets.
		TableLayout tlGrowMediumLayer = (TableLayout) findViewById(R.id.GrowMediumLayer);
		tlGrowMediumLayer.setBackgroundResource(intGrowMediumResource);

		
	}
	
	/**
	 * Fetches one plant's detail XML off the UI thread and keeps each value as a string field.
	 * onPostExecute then either clears the screen or passes those fields to the display methods.
	 * Fields are written only in doInBackground and read only after it returns, which AsyncTask
	 * orders.
	 */
	private class XMLPlantStageLoader extends AsyncTask<URL, String, String>	{
	
		int mapfield = 0;
		/**
		 * The variety and stage defaults are "1"; stage 1 has no case in UpdatePlantDisplay, so a
		 * response without StageNum draws blank layers.
		 */
		String strVarietyID = "1";
		String strStageNum = "1";
		String strTotalGrowDays = "";
		String strDifficultyLevel = "";
		String strYieldOunces = "";
		String strPotencyLevel = "";
		String strWeedSellPrice = "";
		String strHydrationFactor = "";
		String strLightFactor = "";
		String strFungusDebuff = "";
		String strNutritionDebuff = "";
		String strInfestedDebuff = "";
		String strHydroDebuff = "";
		String strFasterBuff = "";
		String strPlusQualityBuff = "";
		String strPlusYieldBuff = "";
		String strFungus_Resist_Num = "";
		String strNutritionResistNum = "";
		String strInfestedResistNum = "";
		String strHydroResistNum = "";
		String strPercentageComplete = "";
		String strQualityPercent = "";
		String strYieldPercent = "";
		String strGrowMedium = "";  
		/**
		 * Starts as "VOID", so only an explicit "NODATA" return code clears the screen; every
		 * other value, including a missing code, takes the draw path.
		 */
		String strReturnCode = "VOID";  
		
		// Put Plant Cells Array here...
		String[][] CellsArray = new String[4][3];
    	int intCellCount = 0;

		/**
		 * Walks the pull-parser events. For each known start tag it steps once to the following
		 * event and reads its text. This assumes the text follows the start tag directly, with no
		 * nested element or leading comment. Any exception ends the parse and returns the failure
		 * string.
		 */
		@Override
		protected String doInBackground(URL... params) {

			try {
				// Set up the XML parser, call event methods
				URL url = params[0];
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();

				// Passing null as the encoding lets the parser work out the encoding from the
				// stream itself.
				parser.setInput(url.openStream(), null);
				// The progress string reaches onProgressUpdate, which only calls super, so nothing
				// about it is shown.
				publishProgress("Parsing...");
				int parserEvent = parser.getEventType();
				
				while (parserEvent != XmlPullParser.END_DOCUMENT)	{
					switch(parserEvent)	{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();

						// Tag matching is exact and case-sensitive; a tag that appears twice keeps
						// the last value read.
						if (tag.equals("VarietyID"))	{
							parser.next();
				    		Log.e("XMLList", "VarietyID = " + parser.getText());
				    		this.strVarietyID = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("TotalGrowDays"))	{
							parser.next();
				    		Log.e("XMLList", "TotalGrowDays = " + parser.getText());
				    		this.strTotalGrowDays = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("DifficultyLevel"))	{
							parser.next();
				    		Log.e("XMLList", "DifficultyLevel = " + parser.getText());
				    		this.strDifficultyLevel = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("YieldOunces"))	{
							parser.next();
				    		Log.e("XMLList", "YieldOunces = " + parser.getText());
				    		this.strYieldOunces = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("PotencyLevel"))	{
							parser.next();
				    		Log.e("XMLList", "PotencyLevel = " + parser.getText());
				    		this.strPotencyLevel = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("WeedSellPrice"))	{
							parser.next();
				    		Log.e("XMLList", "WeedSellPrice = " + parser.getText());
				    		this.strWeedSellPrice = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("HydrationFactor"))	{
							parser.next();
				    		Log.e("XMLList", "HydrationFactor = " + parser.getText());
				    		this.strHydrationFactor = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("LightFactor"))	{
							parser.next();
				    		Log.e("XMLList", "LightFactor = " + parser.getText());
				    		this.strLightFactor = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("FungusDebuff"))	{
							parser.next();
				    		Log.e("XMLList", "FungusDebuff = " + parser.getText());
				    		this.strFungusDebuff = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("NutritionDebuff"))	{
							parser.next();
				    		Log.e("XMLList", "NutritionDebuff = " + parser.getText());
				    		this.strNutritionDebuff = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("InfestedDebuff"))	{
							parser.next();
				    		Log.e("XMLList", "InfestedDebuff = " + parser.getText());
				    		this.strInfestedDebuff = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("HydroDebuff"))	{
							parser.next();
				    		Log.e("XMLList", "HydroDebuff = " + parser.getText());
				    		this.strHydroDebuff = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("FasterBuff"))	{
							parser.next();
				    		Log.e("XMLList", "FasterBuff = " + parser.getText());
				    		this.strFasterBuff = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("PlusQualityBuff"))	{
							parser.next();
				    		Log.e("XMLList", "PlusQualityBuff = " + parser.getText());
				    		this.strPlusQualityBuff = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("PlusYieldBuff"))	{
							parser.next();
				    		Log.e("XMLList", "PlusYieldBuff = " + parser.getText());
				    		this.strPlusYieldBuff = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("Fungus_Resist_Num"))	{
							parser.next();
				    		Log.e("XMLList", "Fungus_Resist_Num = " + parser.getText());
				    		this.strFungus_Resist_Num = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("NutritionResistNum"))	{
							parser.next();
				    		Log.e("XMLList", "NutritionResistNum = " + parser.getText());
				    		this.strNutritionResistNum = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("InfestedResistNum"))	{
							parser.next();
				    		Log.e("XMLList", "InfestedResistNum = " + parser.getText());
				    		this.strInfestedResistNum = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("HydroResistNum"))	{
							parser.next();
				    		Log.e("XMLList", "HydroResistNum = " + parser.getText());
				    		this.strHydroResistNum = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("PercentageComplete"))	{
							parser.next();
				    		Log.e("XMLList", "PercentageComplete = " + parser.getText());
				    		this.strPercentageComplete = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("QualityPercent"))	{
							parser.next();
				    		Log.e("XMLList", "QualityPercent = " + parser.getText());
				    		this.strQualityPercent = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("YieldPercent"))	{
							parser.next();
				    		Log.e("XMLList", "YieldPercent = " + parser.getText());
				    		this.strYieldPercent = parser.getText();
				    		mapfield = 1;
						}
						if (tag.equals("Grow_Medium"))	{
							parser.next();
				    		Log.e("XMLList", "GrowMedium = " + parser.getText());
				    		this.strGrowMedium = parser.getText();
				    		mapfield = 1;
						}
						// StageNum and ReturnCode set mapfield to 9, and the END_TAG check below
						// resets it to 0; no other code reads mapfield here.
						if (tag.equals("StageNum"))	{
							parser.next();
				    		Log.e("XMLList", "StageNum = " + parser.getText());
				    		this.strStageNum = parser.getText();
				    		mapfield = 9;
						}
						if (tag.equals("ReturnCode"))	{
							parser.next();
				    		Log.e("XMLList", "ReturnCode = " + parser.getText());
				    		this.strReturnCode = parser.getText();
				    		mapfield = 9;
						}

			    	// The START_TAG case has no break, so after any start tag control falls into
			    	// this END_TAG check before advancing.
			    	case XmlPullParser.END_TAG:					
						if (mapfield == 9)	{
				    		mapfield = 0;
							}
						break;
					}
					// Each loop pass moves exactly one event forward after the step taken inside a
					// matched tag.
					parserEvent = parser.next();
				}
				
				// onPostExecute tests for the failure text by exact string match, so these two
				// return strings must stay in step with it.
				return "Done...";
				
			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
	            return "Finished with failure.";
				
			}
	
		}  
		
		@Override
		protected void onCancelled()	{
			Log.e("Net", "Async task Cancelled");
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The traffic light goes back to black before the result check, so it is reset on
			// failure as well as on success.
			PlantDetail.this.mTopInfoBar.UpdateTrafficMonitor("black");
			if ("Finished with failure.".equals(result)) {
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
				return;
			}
			// NODATA means an empty cell: every layer is reset, the same as the startup state set
			// in setContentViewMain.
			if (this.strReturnCode.compareTo("NODATA") == 0) {
				// NODATA so unload plant
				PlantDetail.this.ClearPlantImages();
				PlantDetail.this.ClearBuffImages();
				PlantDetail.this.UpdatePercentDisplay("0", "0", "0");
				PlantDetail.this.UpdateGrowMediumDisplay("CLEAR");
			} else {
    			// UpdatePlantDisplay runs first so mCurrentPlantPhase is current before any later
    			// tap; the parse and update calls below throw if a numeric field is empty.
    			PlantDetail.this.UpdatePlantDisplay(this.strVarietyID, this.strStageNum);
    			PlantDetail.this.UpdatePercentDisplay(this.strPercentageComplete, this.strQualityPercent, this.strYieldPercent);
    			PlantDetail.this.UpdateGrowMediumDisplay(this.strGrowMedium);
    			PlantDetail.this.UpdateBuffDisplays(this.strFungusDebuff, 
    					this.strNutritionDebuff, 
    					this.strInfestedDebuff, 
    					this.strHydroDebuff, 
    					this.strFasterBuff, 
    					this.strPlusQualityBuff, 
    					this.strPlusYieldBuff, 
    					this.strFungus_Resist_Num, 
    					this.strNutritionResistNum, 
    					this.strInfestedResistNum, 
    					this.strHydroResistNum);
				
			}
		}
		
		@Override 
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, turning the top bar's traffic light
			// green while the request is open.
			PlantDetail.this.mTopInfoBar.UpdateTrafficMonitor("green");
		}

		@Override
		protected void onProgressUpdate(String... values)	{
		    // Only passes the update to the base class; the "Parsing..." text is not displayed.
		    super.onProgressUpdate(values);
		}

	}

	/**
	 * Parses a list of supply items into maps for the gear strip adapter. Each item collects
	 * SupplyID, Amount, SupplyImage and BorderColor. The adapter is built in the background, and
	 * onPostExecute installs it, wires item clicks and then starts the plant detail reload.
	 */
	private class XMLGearInventoryListLoader extends AsyncTask<URL, String, String>	{

		int mapfield = 0;
		GearStripAdapter gearstripadapter;
		/**
		 * mylist holds the finished item maps; map is the item being filled and is swapped for a
		 * new one each time an item closes.
		 */
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>(); 
		HashMap<String, String> map = new HashMap<String, String>();
		String strSupplyImageResourceID = "";

		@Override
		protected String doInBackground(URL... params) {

			try {
				// Set up the XML parser, call event methods
				URL url = params[0];
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();

				parser.setInput(url.openStream(), null);
				publishProgress("Parsing...");
				int parserEvent = parser.getEventType();
				
				while (parserEvent != XmlPullParser.END_DOCUMENT)	{
					switch(parserEvent)	{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();

						// Each matched tag writes into the current map, so a repeated tag within
						// one item overwrites the earlier value.
						if (tag.equals("SupplyID"))	{
							parser.next();
				    		Log.e("XMLList", "SupplyID = " + parser.getText());
				    		map.put("SupplyID", parser.getText());
				    		mapfield = 1;
						}
						if (tag.equals("Amount"))	{
							parser.next();
				    		Log.e("XMLList", "Amount = " + parser.getText());
				    		map.put("Amount", parser.getText());
				    		mapfield = 2;
						}
						if (tag.equals("ImageID"))	{
							parser.next();
				    		Log.e("XMLList", "ImageID = " + parser.getText());
				    		// ImageID is turned into a drawable resource ID string by the switch
				    		// box before storing, so the adapter receives a resource ID, not the
				    		// server's image code.
				    		this.strSupplyImageResourceID = PlantDetail.this.mImageSwitchBox.ItemImageSwitchBox(parser.getText());
				    		map.put("SupplyImage", strSupplyImageResourceID);
				    		mapfield = 3;
						}
						// BorderColor must be the last field of each item, because reading it
						// closes the item; any field after it goes into the next item's map.
						if (tag.equals("BorderColor"))	{
							parser.next();
				    		Log.e("XMLList", "BorderColor = " + parser.getText());
				    		map.put("BorderColor", parser.getText());
				    		mapfield = 4;
						}

			    	// Reached by fall-through right after the BorderColor start tag, with mapfield
			    	// still at 4, so the map is stored at once rather than at the real end tag.
			    	case XmlPullParser.END_TAG:					
						// BorderColor closes an item, store it and start a new one
						if (mapfield == 4)	{
				    		mylist.add(map);
				    		map = new HashMap<String, String>();
				    		mapfield = 0;
							}
						break;
					}
					parserEvent = parser.next();
				}
				
			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
	            return "Finished with failure.";
				
			}
			
			 // Set up Key struct to match up Value struct with View ID
			 String[] fieldData = { "SupplyImage", "BorderColor" };
	    	 
	    	 // The adapter is created on the background thread but is only attached to the list in
	    	 // onPostExecute. The field keys are paired with layoutResIDs in this constructor.
	    	 this.gearstripadapter = new GearStripAdapter(PlantDetail.this.mActivity, PlantDetail.this, mylist, R.layout.gearstrip_row, fieldData, PlantDetail.this.layoutResIDs); 
	    	 
			return "Done...";

		}  
		
		@Override
		protected void onCancelled()	{
			Log.e("Net", "Async task Cancelled");
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Turn OFF the traffic light
			PlantDetail.this.mTopInfoBar.UpdateTrafficMonitor("black");

			// Build the list
			PlantDetail.this.GearInventoryList.setAdapter(this.gearstripadapter);
			
			// Chains the plant detail loader after the gear strip, so both startup and each use
			// request refresh the plant only once the inventory response has been handled.
			PlantDetail.this.UpdatePlantDetails();
			
			// Startup flash
			 PlantDetail.this.FlashGlow();
			
			// Click GearStrip Func
			PlantDetail.this.GearInventoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            // Only the adapter learns the selected position; ProcessPlantPress reads the
	            // chosen supply from mStateManager, not from this listener.
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                 
	            	// Populate the active element
	            	XMLGearInventoryListLoader.this.gearstripadapter.setSelectedPosition(position);
	                
	                 }
	        });
			
		}
		
		@Override 
		protected void onPreExecute() {
			PlantDetail.this.mTopInfoBar.UpdateTrafficMonitor("green");
		}

		@Override
		protected void onProgressUpdate(String... values)	{
		    super.onProgressUpdate(values);
		}

	};
	
	/**
	 * Builds the plant detail request from the state manager's key, nickname, tray and cell. Only
	 * the nickname is URL-encoded, so a nickname "a b" goes out as "a%20b"; the key and numbers
	 * are appended as they are.
	 */
	private String BuildGetPlantByNicknameTrayCellURL()	{
		
		// WS_GetPlantDetailInfoV2

		// Get Values out of StateManager class
		String strNickname = this.mStateManager.getCurrentNickname();
		String strWFKey = this.mStateManager.getWFKey();
		String strTrayNum = String.valueOf(this.mStateManager.getCurrentPlantTrayNum());
		String strCellNum = String.valueOf(this.mStateManager.getCurrentPlantPlotNum());

		String URLBase = "http://www.game-host.example/plantingservices/WS_GetPlantDetailInfoV2.aspx?wfkey="; 
		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		URLBase = URLBase + "&cellnum=" + strCellNum;
	
		return URLBase;   

	}


	/**
	 * Each call starts its own one-second timer, so taps in quick succession schedule several
	 * clears, and each one blanks the glow when it fires.
	 */
	public void FlashGlow() { 
        
        // Update Main for warning flash
        BackgroundCounter mycounter = new BackgroundCounter();
        mycounter.execute(1);
		
	}

	/**
	 * Waits a number of seconds off the UI thread, then uses the progress callback to clear the
	 * glow and the action icon on the UI thread.
	 */
	private class BackgroundCounter extends AsyncTask<Integer, Void, Void>	{
		// Counter delay instance
	
		// Do the long-running work in here
	    @Override
	    protected Void doInBackground(Integer... params) {
	        
	        Integer SleepCount = params[0];
	        // Seconds are converted to milliseconds; FlashGlow passes 1, giving a 1000 ms sleep.
	        SleepCount = SleepCount * 1000;
	        
	        try {
	        	// An interrupted sleep is ignored, and the clear still runs early.
	        	Thread.sleep(SleepCount);
	        }
	        catch (Exception e) {}

	        // Clear the glow on the UI thread
	        publishProgress();

	        return null;
	         
	    }

	    @Override
	    protected void onProgressUpdate(Void... result)	{
			// Stage 100 with "NONE" applies a black multiply to glow image 0, and the action icon
			// goes back to blank.
			PlantDetail.this.SetPlantGlow(100, "NONE");
			ImageView ivActionIcon = (ImageView) findViewById(R.id.ActivityIcon);
			ivActionIcon.setImageResource(DEFAULT_DRAWABLE_ID);

	    }
	    
	}
		
	@Override
	public void onClick(View v) {
        // Sends every click here by view ID. Navigation buttons start their screen and finish this
        // one, while the plant image and the details button keep this screen open.
        switch(v.getId()) {
	        // Back opens PlotMain explicitly rather than only finishing this activity.
	        case R.id.BackButton:
	            Intent myIntent0 = new Intent(PlantDetail.this, PlotMain.class);
	            PlantDetail.this.startActivity(myIntent0);
	            finish();
	            break;
	        // Street only finishes, returning to whatever activity is below this one on the back
	        // stack.
	        case R.id.StreetButton:
	        	finish();
	            break;
	        // Each bottom navigation case starts its target and finishes this activity, so going
	        // back from the target does not return here.
	        case R.id.NBMyFarmButton:
	    		Intent myIntent = new Intent(PlantDetail.this, MyFarmMain.class);
	    		PlantDetail.this.startActivity(myIntent);
	    		finish();
	        	break;
	        case R.id.NBWeedMarketButton:
	        	Intent myIntent2 = new Intent(PlantDetail.this, WeedMarketMain.class);
	        	PlantDetail.this.startActivity(myIntent2);
	    		finish();
	        	break;
	        case R.id.NBGrowClubButton:
	        	Intent myIntent3 = new Intent(PlantDetail.this, GrowClubMain.class);
	        	PlantDetail.this.startActivity(myIntent3);
	    		finish();
	        	break; 
	        case R.id.NBSeedExchangeButton:
	        	Intent myIntent4 = new Intent(PlantDetail.this, SeedExchangeMain.class);
	        	PlantDetail.this.startActivity(myIntent4);
	    		finish();
	        	break;
	        case R.id.NBRealEstateOfficeButton:
	        	Intent myIntent5 = new Intent(PlantDetail.this, RealestateMain.class);
	        	PlantDetail.this.startActivity(myIntent5);
	    		finish();
	        	break;
	        case R.id.NBGrowStoreButton:
	        	Intent myIntent6 = new Intent(PlantDetail.this, GrowStoreMain.class);
	        	PlantDetail.this.startActivity(myIntent6);
	    		finish();
	        	break;
       
	        case R.id.PlantZoom:
	        	// apply the selected supply to the plant
	        	PlantDetail.this.ProcessPlantPress();
	        	break; 
	        // The details dialog opens without finish, so closing it returns to this screen with
	        // its current state.
	        case R.id.PlantDetailsButton:
	        	// send to plant detail dialog
	        	Intent myIntent1 = new Intent(PlantDetail.this, PlantDetailDialog.class);
	        	PlantDetail.this.startActivity(myIntent1);
	        	break; 
		}

	}
	
	/**
	 * Starts the gear inventory loader; its onPostExecute in turn starts the plant detail load, so
	 * this call begins the whole startup refresh.
	 */
	private void SynchGearStrip() { 
		
     	// Load the gear strip inventory
     	String GearInventoryURLString = this.BuildGetGearInventoryURL();

     	try {
             URL GearInventoryURI = new URL(GearInventoryURLString);    
             new XMLGearInventoryListLoader().execute(GearInventoryURI);    		
	    	
	    	} catch (MalformedURLException e) {
	    		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
	    	}
		    	    	
		
	}
	

	/**
	 * Builds the inventory request from the nickname, tray and cell only; unlike the other two
	 * requests it carries no key. The nickname is the only encoded part.
	 */
	private String BuildGetGearInventoryURL()	{
		
		// WS_GetConsumableSupplyInventoryByNickname

		// Get Values out of StateManager class
		String strNickname = this.mStateManager.getCurrentNickname();  
		String strTrayNum = String.valueOf(this.mStateManager.getCurrentPlantTrayNum()); 
		String strCellNum = String.valueOf(this.mStateManager.getCurrentPlantPlotNum());
		    	
		String URLBase = "http://www.game-host.example/profileservices/WS_GetConsumableSupplyInventoryByNickname.aspx?nickname="; 
		URLBase = URLBase + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		URLBase = URLBase + "&cellnum=" + strCellNum;
		
		return URLBase;   

	}

	/**
	 * Builds the use request from the key, nickname, tray, cell and the selected supply ID;
	 * ProcessPlantPress calls it only when that ID is positive.
	 */
	private String BuildUseConsumableURL()	{
		
		// WS_UseConsumableOnPlant

		// Get Values out of StateManager class
		String strNickname = this.mStateManager.getCurrentNickname();  
		String strWFKey = this.mStateManager.getWFKey();
		String strTrayNum = String.valueOf(this.mStateManager.getCurrentPlantTrayNum()); 
		String strCellNum = String.valueOf(this.mStateManager.getCurrentPlantPlotNum());
		// The supply ID is read from the state manager at build time, so it is the selection
		// current at the moment of the tap.
		String strSupplyID = String.valueOf(this.mStateManager.getCurrentGearStripSupplyID());
		    	
		String URLBase = "http://www.game-host.example/plantingservices/WS_UseConsumableOnPlant.aspx?wfkey="; 
		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		URLBase = URLBase + "&cellnum=" + strCellNum;
		URLBase = URLBase + "&supplyid=" + strSupplyID;
		
		return URLBase;   

	}

}
