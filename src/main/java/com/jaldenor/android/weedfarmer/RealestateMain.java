/*
 * Shows the real-estate office screen, with a layout chosen from the display size, and routes its
 * buttons. Each of the four property buttons stores a location ID through StateManager and opens
 * RealEstateDialog, which reads that ID back through getCurrentLocationID. Navigation-bar buttons
 * start another screen and finish this one. onCreate must settle RunLayout before Initializer
 * wires the buttons. When no layout fits, a blank view and a closing alert are shown, and onResume
 * skips the profile refresh.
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
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;

public class RealestateMain extends Activity implements View.OnClickListener {
	
	TopInfoBar mTopInfoBar = new TopInfoBar(this);
	StateManager mStateManager = new StateManager(this);
			
    // Setup variable for width and height
    private int width, height;
    /**
     * 0 means no layout matched the screen; onCreate and onResume both test for it.
     */
    private int RunLayout = 0;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        WindowManager w = getWindowManager();
    	Display d = w.getDefaultDisplay();
    	
    	width = d.getWidth();
    	height = d.getHeight();
    	
    	// Determine the screen's size
    	if (width <= 320) {
    		// Screens up to 320 wide use the layout named _480.
    		RunLayout = R.layout.realestatemain_480;
    	}
    	if (width == 480) {
    		if (height == 800) {
    			RunLayout = R.layout.realestatemain_800;
    		}
    		if (height == 854) {
    			RunLayout = R.layout.realestatemain_854;    		
    		}
    	}   	
    	    	 
    	if (width > 480) {
    		RunLayout = R.layout.realestatemain_large_rez;
    	}
    	
    	if (RunLayout ==0) {
    		// Display the blank set of screen buttons to grey out the pad
    		setContentView(R.layout.blank);
    		
    		//Inform the user that the device is not supported
    		displayDialog("This device is not supported.", true);    		
    		// Returns without wiring any buttons; the alert's OK button finishes the activity.
    		return;
    	}
    	       	        
    	// Stuff we set up once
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
        
        // Refreshes the top bar each time the screen returns to the foreground, for example after
        // the property dialog closes.
        mTopInfoBar.loadProfileByNickname();
    } 
        
    private void Initializer() {
    	    	
    	setContentViewMain(RunLayout); 
    	
    	    	
    	// Only screens exactly 800 high get this background, cut from the image's top-left corner
    	// at 480x800. createBitmap throws IllegalArgumentException if the decoded image is smaller
    	// than that.
    	if (height == 800) {
        	
        	TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
            	      
			Bitmap croppedBitmap = Bitmap.createBitmap(BitmapFactory
					.decodeStream(this.getResources().openRawResource(
							R.drawable.screen_real_estate_office)), 0, 0,
					480, 800);

			Drawable bmd = new BitmapDrawable(croppedBitmap);

			mLayout.setBackgroundDrawable(bmd);
        }
    	
    	
    }
    /**
     * The given layout must contain every button ID below, because each findViewById result is
     * used at once; the top-bar profile is loaded after wiring.
     */
    public void setContentViewMain(int LayoutResource) {
    
    	setContentView(LayoutResource);
    	
        Button btnProperty413 = (Button)findViewById(R.id.Property413Button);
        btnProperty413.setOnClickListener(this);
        
        Button btnProperty420 = (Button)findViewById(R.id.Property420Button);
        btnProperty420.setOnClickListener(this);
        
        Button btnProperty317 = (Button)findViewById(R.id.Property317Button);
        btnProperty317.setOnClickListener(this);
        
        Button btnProperty302 = (Button)findViewById(R.id.Property302Button);
        btnProperty302.setOnClickListener(this);
        
        Button btnBackToStreet = (Button)findViewById(R.id.ReturnToStreetButton);
        btnBackToStreet.setOnClickListener(this);

        // Navigation bar buttons
        Button btnNBMyFarm = (Button)findViewById(R.id.NBMyFarmButton);
        btnNBMyFarm.setOnClickListener(this);
        Button btnNBWeedMarket = (Button)findViewById(R.id.NBWeedMarketButton);
        btnNBWeedMarket.setOnClickListener(this);
        Button btnNBGrowStore = (Button)findViewById(R.id.NBGrowStoreButton);
        btnNBGrowStore.setOnClickListener(this);
        Button btnNBSeedExchange = (Button)findViewById(R.id.NBSeedExchangeButton);
        btnNBSeedExchange.setOnClickListener(this);
        Button btnNBGrowClub = (Button)findViewById(R.id.NBGrowClubButton);
        btnNBGrowClub.setOnClickListener(this);        
        Button btnNBRealEstateOffice = (Button)findViewById(R.id.NBRealEstateOfficeButton);
        btnNBRealEstateOffice.setOnClickListener(this);
        
		mTopInfoBar.loadProfileByNickname();
		
    }
    
    
    public void onClick(View v) {
		// Handles all button clicks
		switch (v.getId()) {
						
		// Buttons map to IDs 413→1, 420→4, 317→2, 302→3, which setPostItImage in RealEstateDialog
		// turns back into the matching post-it. This activity is not finished, so closing the
		// dialog returns here.
		case  R.id.Property413Button: {
			mStateManager.setCurrentLocationID(1);
			Intent myIntent = new Intent(this, RealEstateDialog.class);
			startActivity(myIntent);
			break; 
        }
		case  R.id.Property420Button: {
			mStateManager.setCurrentLocationID(4);
			Intent myIntent = new Intent(this, RealEstateDialog.class);
			startActivity(myIntent);
			break; 
        }
		case  R.id.Property317Button: {
			mStateManager.setCurrentLocationID(2);
			Intent myIntent = new Intent(this, RealEstateDialog.class);
			startActivity(myIntent);
			break; 
        }
		case  R.id.Property302Button: {
			mStateManager.setCurrentLocationID(3);
			Intent myIntent = new Intent(this, RealEstateDialog.class);
			startActivity(myIntent);
			break; 
        }
		
		// Navigation bar buttons   
		case R.id.NBMyFarmButton: {
			Intent myIntent = new Intent(this, MyFarmMain.class);
			startActivity(myIntent);
			finish();
			break;
		}
		case R.id.NBWeedMarketButton: {
			Intent myIntent = new Intent(this, com.jaldenor.android.weedfarmer.WeedMarketMain.class);
			startActivity(myIntent);
			finish();
			break;
		}
	    case R.id.NBGrowClubButton: {
			Intent myIntent = new Intent(this, com.jaldenor.android.weedfarmer.GrowClubMain.class);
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
	    // The office's own button also starts a fresh instance and finishes this one.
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
	    
	    
		// Finishing returns to the activity below this one on the back stack.
		case  R.id.ReturnToStreetButton: { //"Return to street"
			finish();
			break; 
        }
						
		default: 
			return;
		}
			    	
    
    }
    
	/**
	 * Both branches build an alert that can't be cancelled by Back or an outside tap; with
	 * ExitFlag the OK button finishes the activity, otherwise it only dismisses the alert.
	 */
	private void displayDialog(String message, boolean ExitFlag) {
    	// Use an AlertDialog to display the message
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (ExitFlag) {
			builder.setMessage(message)
			.setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   finish();
		           }
		       });
		} else {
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

}
