/*
 * Shows a dialog where the player picks a number of seeds to buy from or sell to a merchant, then
 * returns the choice to the calling activity. onCreate reads the merchant type and cash from
 * StateManager, labels the OK button and title, and starts an AsyncTask that downloads seed
 * details as XML. When the task finishes, onPostExecute fills the image and text views and sets
 * UnitPrice and QuantityAvailable, which the OK check needs. Two digit counters, tens and ones,
 * hold a quantity from 0 to 99, and each change redraws the total price. OK, Cancel and Back each
 * set a result with string extras ReturnValue, UnitPrice and VarietyID, with ReturnValue "0" when
 * no trade happens, and then finish.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SeedMerchantDialog extends Activity implements View.OnClickListener{

	
	/**
	 * Maps a variety ID to an image resource ID, returned as a decimal string; used by
	 * setSeedImage.
	 */
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	/**
	 * Created in onCreate. It supplies the merchant type, cash, nickname and variety ID, and it
	 * receives the cleared list positions when OK is pressed.
	 */
	StateManager mStateManager;
	
	/**
	 * Expected to be "BUY" or "SELL". Any other value gets the SELL labels, an empty URL and a
	 * zero result on OK.
	 */
	private String mMerchantDialogType = "SELL"; // The default Dialog Type is SELL.
	
	//Quantity Spinner Values
	private int DigitOnes = 0;
    /**
     * The onClick guards keep DigitTens and DigitOnes each in 0..9, so the chosen quantity stays
     * in 0..99.
     */
    private int DigitTens = 0;
	/**
	 * Quantity built from the digits by calculateReturnValue; tens 2 and ones 5 give 25.
	 */
	private int ReturnValue = 0;
	/**
	 * Set from the SeedBuyPrice value in the XML. It stays 0 until the download completes, so
	 * totals show $0 before then.
	 */
	private int UnitPrice = 0;
	/**
	 * Set to 100 for BUY and to the player's seed count for SELL. It is 0 until the XML loads, so
	 * before that any nonzero quantity fails the OK check.
	 */
	private int QuantityAvailable = 0;
	/**
	 * Read once in onCreate and used only by the BUY cash check.
	 */
	private int CashOnHand = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialize the state manager.
        mStateManager = new StateManager(this);
    	
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.seed_merchant_dialog);
        
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        
        ImageButton btnPlusTens = (ImageButton) findViewById(R.id.btnPlusTens);
        btnPlusTens.setOnClickListener(this);
        ImageButton btnPlusOnes = (ImageButton) findViewById(R.id.btnPlusOnes);
        btnPlusOnes.setOnClickListener(this);
        ImageButton btnMinusTens = (ImageButton) findViewById(R.id.btnMinusTens);
        btnMinusTens.setOnClickListener(this);
        ImageButton btnMinusOnes = (ImageButton) findViewById(R.id.btnMinusOnes);
        btnMinusOnes.setOnClickListener(this);
        
        
        
        // This value decides the labels, which service URL is queried and which checks OK applies.
        mMerchantDialogType = mStateManager.getCurrentSeedDialogMerchantType();
        
        // Set the Cash amount
        CashOnHand = mStateManager.getCash();
        //Set the view properties for the merchant type
        if ("BUY".equals(mMerchantDialogType)) {
        	btnOK.setText("BUY");
        	this.setTitle("BUY SEEDS");
        } else {
        	btnOK.setText("SELL");
        	this.setTitle("SELL SEEDS");
        }
        
        // Read the XML Data for the appropriate merchant.
        // Update the image
        // Update the various label and textview items
        
        GetSeedInfo();
        
    }
 
    /**
     * Back returns a zero result with all three extras "0" and closes the dialog. The method
     * returns false for every key, Back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		    {
				Intent returnIntent = new Intent();
			    returnIntent.putExtra("ReturnValue","0");
			    returnIntent.putExtra("UnitPrice","0");
			    returnIntent.putExtra("VarietyID","0");
	            setResult(RESULT_OK, returnIntent);
              	finish();
		    }
		return false;
	}	
    
    /**
     * Rebuilds the quantity from the digits and shows quantity times UnitPrice; 12 seeds at $5
     * show "$60". ProcessOKClick also calls it so that ReturnValue matches the digits.
     */
    private void calculateReturnValue() {
    	ReturnValue = 0;
    	ReturnValue = DigitTens * 10;
    	ReturnValue = ReturnValue + DigitOnes;
    	int TransactionPrice = ReturnValue * UnitPrice;
    	TextView tvTransactionPrice = (TextView)findViewById(R.id.TransactionTotalPriceText);
        tvTransactionPrice.setText("$" + String.valueOf(TransactionPrice));
    }
    
    /**
     * Clears the saved list position of the matching list to -1, then checks the trade. BUY needs
     * enough cash, and both types need a quantity no larger than QuantityAvailable. A passing
     * trade returns the chosen quantity, and a failing one returns "0" with the same RESULT_OK
     * code.
     */
    private void ProcessOKClick() {
    	Intent returnIntent = new Intent();
    	boolean goFlag = false;
    	if ("BUY".equals(mMerchantDialogType)) {
    		mStateManager.setCurrentBuySeedlistSelectedPosNum(-1);
    		// ReturnValue is already current here because each digit change recomputes it. The
    		// test is strict, so 100 cash against a $100 total (20 seeds at $5) is refused.
    		if (CashOnHand > (ReturnValue * UnitPrice)) {
    			goFlag = true;
    		} else {
    			goFlag = false;
    		}
    	} else if ("SELL".equals(mMerchantDialogType)){
    		mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
    		goFlag = true;
    	}
    	calculateReturnValue();
    	// For example, SELL with 8 seeds held and 12 chosen fails because 12 > 8, so "0" is
    	// returned.
    	if (ReturnValue <= QuantityAvailable && goFlag) {
    		returnIntent.putExtra("ReturnValue",String.valueOf(ReturnValue));
        	returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
        	returnIntent.putExtra("VarietyID",String.valueOf(mStateManager.getCurrentVarietyID()));
        	setResult(RESULT_OK, returnIntent);
        	finish();
    	}else {
    		returnIntent.putExtra("ReturnValue","0");
        	returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
        	returnIntent.putExtra("VarietyID",String.valueOf(mStateManager.getCurrentVarietyID()));
        	setResult(RESULT_OK, returnIntent);
        	finish();
    	}
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnOK:{
				ProcessOKClick();
			    break;
            }
			case R.id.btnCancel:{
				// Unlike Back, Cancel reports the loaded unit price and the current variety ID
				// along with the zero quantity.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("ReturnValue","0");
            	returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
            	returnIntent.putExtra("VarietyID",String.valueOf(mStateManager.getCurrentVarietyID()));
            	setResult(RESULT_OK, returnIntent);
            	finish();
            	finish();
				break;
			}
			case R.id.btnPlusTens:{
				// Stops at 9, so pressing plus again at 9 does nothing and never carries into the
				// tens digit.
				if (DigitTens < 9) {
					DigitTens++;
					String strWorkingDigit = String.valueOf(DigitTens);
			        TextView tvWorkingDigit = (TextView)findViewById(R.id.lblTens);
			        tvWorkingDigit.setText(strWorkingDigit);
			        calculateReturnValue();
				}
				break;
			}
			case R.id.btnPlusOnes:{
				if (DigitOnes < 9) {
					DigitOnes++;
					String strWorkingDigit = String.valueOf(DigitOnes);
			        TextView tvWorkingDigit = (TextView)findViewById(R.id.lblOnes);
			        tvWorkingDigit.setText(strWorkingDigit);
			        calculateReturnValue();
				}
				break;
			}
			case R.id.btnMinusTens:{
				// Stops at 0, so the quantity never goes negative.
				if (DigitTens >= 1) {
					DigitTens--;
					String strWorkingDigit = String.valueOf(DigitTens);
			        TextView tvWorkingDigit = (TextView)findViewById(R.id.lblTens);
			        tvWorkingDigit.setText(strWorkingDigit);
			        calculateReturnValue();
				}
				break;
			}
			case R.id.btnMinusOnes:{
				if (DigitOnes >= 1) {
					DigitOnes--;
					String strWorkingDigit = String.valueOf(DigitOnes);
			        TextView tvWorkingDigit = (TextView)findViewById(R.id.lblOnes);
			        tvWorkingDigit.setText(strWorkingDigit);
			        calculateReturnValue();
				}
				break;
			}

		}
			
	}
	
	
	
	//Private Methods...
    private void setSeedImage(String strVarietyID) {
    	// The image ID arrives as a decimal string. A non-numeric string makes Integer.parseInt
    	// throw on the UI thread.
    	ImageView ivSeedImage;
        ivSeedImage = (ImageView)findViewById(R.id.SeedImage);
    	String strImageResourceID = mImageSwitchBox.SeedImageSwitchBox(strVarietyID);
    	ivSeedImage.setBackgroundResource(Integer.parseInt(strImageResourceID));
    }
    
    /**
     * Runs on the UI thread from onPostExecute. Besides filling the views, it sets
     * QuantityAvailable and UnitPrice, which the OK check and the price total depend on.
     */
    private void updateSeedInfoText(String strSeedNameText,String strQuantityText,String strDifficultyLevelText, String strPotencyLevelText,String strSeedBuyPrice,String strPlantGroupText,String strWeedSellPriceText) {
        // Setup the controls references.
        TextView tvSeedNameText = (TextView)findViewById(R.id.SeedNameText);
        // Update the value of the controls
        tvSeedNameText.setText(strSeedNameText);
        
        // Setup the controls references.
        TextView tvQuantityText = (TextView)findViewById(R.id.QuantityText);
        // Update the value of the controls
        tvQuantityText.setText(strQuantityText);
        
        // For a merchant type other than BUY or SELL, neither branch runs and QuantityAvailable
        // stays 0.
        if ("BUY".equals(mMerchantDialogType)) {
        	// We are buying from a merchant, so limit the quantity available to a reasonable number.
        	QuantityAvailable = 100;
        } else if ("SELL".equals(mMerchantDialogType)) {
        	// We are buying from the local user, so limit the quantity to their holdings.
        	QuantityAvailable = Integer.parseInt(strQuantityText);
        }
        
        // Setup the controls references.
        TextView tvDifficultyLevelText = (TextView)findViewById(R.id.DifficultyLevelText);
        // Update the value of the controls
        tvDifficultyLevelText.setText(strDifficultyLevelText);
        
        // Setup the controls references.
        TextView tvPotencyLevelText = (TextView)findViewById(R.id.PotencyLevelText);
        // Update the value of the controls
        tvPotencyLevelText.setText(strPotencyLevelText);
        
        // Setup the controls references.
        TextView tvUnitPriceText = (TextView)findViewById(R.id.UnitPriceText);
        // Update the value of the controls
        tvUnitPriceText.setText("$" + strSeedBuyPrice + " /seed");
        // If the tag is missing the price is the parser default "0". A non-integer text such as
        // "2.50" makes parseInt throw.
        UnitPrice = Integer.parseInt(strSeedBuyPrice);
        
        // Setup the controls references.
        TextView tvPlantGroupText = (TextView)findViewById(R.id.PlantGroupText);
        // Update the value of the controls
        tvPlantGroupText.setText(strPlantGroupText);
        
        // Setup the controls references.
        TextView tvWeedSellPriceText = (TextView)findViewById(R.id.WeedSellPriceText);
        // Update the value of the controls
        tvWeedSellPriceText.setText(strWeedSellPriceText);
        
    }
    
    /**
     * Builds the query URL and starts one background load per onCreate. An empty or malformed URL,
     * for example from an unknown merchant type, shows a toast and loads nothing.
     */
    private void GetSeedInfo() {
    	// Get the URL for the XML we are going to query.
        String GetSeedInfoURLString = BuildGetSeedInfoURL();
        
        try {
        	new XMLSeedInfoLoader().execute(new URL(GetSeedInfoURLString));
            
        } catch (MalformedURLException e) {
        	Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * SELL asks for the player's own seeds by nickname and variety ID. BUY asks by variety ID
     * only. Any other type returns an empty string.
     */
    private String BuildGetSeedInfoURL() {
		String URLBase = "";
		String strNickname = mStateManager.getCurrentNickname();
		String strVarietyID = String.valueOf(mStateManager.getCurrentVarietyID());
		
		if ("SELL".equals(mMerchantDialogType)) {
			// Build the proper dialog name based on the CurrentVarietyID
			URLBase = "http://www.plantgame.example/infoservices/WS_GetSeedInfoByNicknameVariety.aspx?nickname=";
			// Encoding keeps spaces or ampersands in the nickname from breaking the query string.
			URLBase = URLBase + Uri.encode(strNickname);
			URLBase = URLBase + "&varietyid=" +  strVarietyID;
		}
		if ("BUY".equals(mMerchantDialogType)) {
			// Build the proper dialog name based on the CurrentVarietyID
			URLBase = "http://www.plantgame.example/infoservices/WS_GetSeedInfoByVariety.aspx?";
			URLBase = URLBase + "&varietyid=" +  strVarietyID;
		}
		return URLBase;
    }
    

    //XML Processing Methods.
    private class XMLSeedInfoLoader extends AsyncTask<URL, String, String>
    {
        /**
         * These fields are written by doInBackground on a worker thread and read by onPostExecute
         * after it returns.
         */
        String strSeedNameText;
        String strQuantityText;
        String strDifficultyLevelText;
        String strPotencyLevelText;
        String strSeedBuyPrice;
        String strPlantGroupText;
        String strWeedSellPriceText;
        String strVarietyID;
    	
        /**
         * Opens the URL stream and walks the pull-parser events. For each known start tag it steps
         * one event forward and takes that text, so each element must hold its text directly. It
         * returns "Done..." or, on any exception, "Finished with failure.", and onPostExecute
         * matches that exact string.
         */
        @Override
          protected String doInBackground(URL... params) {
        	String message;
            try {
          		
        		URL url = params[0];
           		
        		// Get a Parser object from Android's Xml class
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                // Using the Parser object get an instance of a parser
                XmlPullParser parser = parserCreator.newPullParser();

                // Give the parser the data to parse
                parser.setInput(url.openStream(),null);
                this.publishProgress("Parsing...");
                // Determine the type of the first event
                int parserEvent = parser.getEventType();     
                
                // Initialize Variables.
                strVarietyID = "0";
                // Defaults are set before the loop, so a missing tag leaves "NONE" or "0" instead
                // of null. They are set after the stream opens, but a failure there ends in the
                // failure branch, which never reads them.
                strSeedNameText = "NONE";
                strQuantityText = "0";
                strDifficultyLevelText = "0";
                strPotencyLevelText = "0";
                strSeedBuyPrice = "0";
                strPlantGroupText = "0";
                strWeedSellPriceText = "0";
                
                // Loop until the return XML file ends.
                while (parserEvent != XmlPullParser.END_DOCUMENT) { 
                    switch (parserEvent) {		
                    	case XmlPullParser.START_TAG:
                    		String tag = parser.getName();
                    		
                    		//Get the VarietyID
                    		if (tag.equals("VarietyID")) {
                    			// next() moves from the start tag to its text event; getText then
                    			// reads the element's value.
                    			parser.next();
                    			Log.e("XML", "VarietyID = " + parser.getText());
                    			strVarietyID = parser.getText();
                    		}
                    		
                    		if (tag.equals("VarietyName")) {
                    			parser.next();
                    			Log.e("XML", "VarietyName = " + parser.getText());
                    			strSeedNameText = parser.getText();
                    		}
                    		
                    		//Get the quantity of the seeds
                    		if (tag.equals("SeedCount")) {
                    			parser.next();
                    			Log.e("XML", "SeedCount = " + parser.getText());
                    			strQuantityText = parser.getText();
                    			
                    		}
                    		
                    		if (tag.equals("DifficultyLevel")) {
                    			parser.next();
                    			Log.e("XML", "DifficultyLevel = " + parser.getText());
                    			strDifficultyLevelText = parser.getText();
                    		}

                    		if (tag.equals("PotencyLevel")) {
                    			parser.next();
                    			Log.e("XML", "PotencyLevel = " + parser.getText());
                    			strPotencyLevelText = parser.getText();
                    		}

                    		if (tag.equals("SeedBuyPrice")) {
                    			parser.next();
                    			Log.e("XML", "SeedBuyPrice = " + parser.getText());
                    			strSeedBuyPrice = parser.getText();
                    		}
                    		
                    		if (tag.equals("WeedSellPrice")) {
                    			parser.next();
                    			Log.e("XML", "WeedSellPrice = " + parser.getText());
                    			// Unlike the other fields, this one is stored already formatted: a
                    			// value of 12 becomes "$12 /oz".
                    			strWeedSellPriceText = "$" + parser.getText() + " /oz";
                    		}
                    		
                    		
                    		if (tag.equals("PlantGroupName")) {
                    			parser.next();
                    			Log.e("XML", "PlantGroupName = " + parser.getText());
                    			strPlantGroupText = parser.getText();
                    		}
                    		
            			// START_TAG has no break of its own and falls through to this break.
            			default:
            				break;
            	   	}
  	  		     
                    // Get the next event
                    parserEvent = parser.next();
          	   	}
       		   	message = "Done...";
            } catch (Exception e) {
                // This catches network, parser and stream errors alike, and the loaded fields stay
                // as they were.
                Log.e("Net", "Failed in parsing XML", e);
                message = "Finished with failure.";
            }
       		
            return message; 
          }
         
         @Override
         protected void onCancelled() {
        	 Log.e("Net", "Async task Cancelled");
             }

         @Override
         protected void onPostExecute(final String message) {
        	 // On failure the views keep their layout text, and UnitPrice and QuantityAvailable
        	 // stay 0.
        	 if ("Finished with failure.".equals(message)) {
        	 	Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
        	 	return;
        	 }
        	 setSeedImage(strVarietyID);
        	 updateSeedInfoText(strSeedNameText,strQuantityText,strDifficultyLevelText,strPotencyLevelText,strSeedBuyPrice,strPlantGroupText,strWeedSellPriceText);
         	 }

         @Override
         protected void onPreExecute() {
            }

         /**
          * The "Parsing..." value published in doInBackground arrives here and is only passed to
          * the superclass; nothing is shown.
          */
         @Override
         protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
         	}
      }

    
}
