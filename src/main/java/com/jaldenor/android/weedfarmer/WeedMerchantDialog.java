/*
 * Activity for buying or selling one weed variety as a dialog. onCreate reads the buy/sell mode,
 * cash and variety from StateManager, then starts an AsyncTask that fetches the variety's XML from
 * a web service. On the UI thread, onPostExecute fills the views and sets UnitPrice and
 * QuantityAvailable. The user picks a quantity from 0 to 99 with tens and ones steppers, which
 * keep the running total up to date. Every exit (OK, Cancel, Back) finishes with RESULT_OK and
 * string extras "ReturnValue", "UnitPrice" and "VarietyID", so the caller must tell a real trade
 * from a refusal by a ReturnValue of "0".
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

/**
 * One onClick handles all six buttons, switching on the view ID.
 */
public class WeedMerchantDialog extends Activity implements View.OnClickListener{
	
	StateManager mStateManager;
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	
	/**
	 * Replaced in onCreate by the StateManager value; any value other than "BUY" is shown and
	 * handled with the sell title and label.
	 */
	private String mMerchantDialogType ="SELL";
	
	/**
	 * Each digit is held to 0..9 by the bounds checks in onClick, so the chosen quantity
	 * DigitTens*10+DigitOnes spans 0..99.
	 */
	private int DigitOnes = 0;
	private int DigitTens = 0;
	private int ReturnValue = 0;
	/**
	 * Stays 0 until the async load completes, so totals shown before then read "$0".
	 */
	private int UnitPrice = 0;
	/**
	 * Upper limit checked on OK; it is 0 until the load completes, so an early OK passes only with
	 * a quantity of 0.
	 */
	private int QuantityAvailable = 0;
	private int CashOnHand = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Must exist before the mode, cash and URL lookups below, which all read from it.
		mStateManager = new StateManager(this);
        
		setContentView(R.layout.weed_merchant_dialog);
        
		//setup the buttons
        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        
        ImageButton btnPlusTens = (ImageButton)findViewById(R.id.btnPlusTens);
        btnPlusTens.setOnClickListener(this);
        ImageButton btnPlusOnes = (ImageButton)findViewById(R.id.btnPlusOnes);
        btnPlusOnes.setOnClickListener(this);
        ImageButton btnMinusTens = (ImageButton)findViewById(R.id.btnMinusTens);
        btnMinusTens.setOnClickListener(this);
        ImageButton btnMinusOnes = (ImageButton)findViewById(R.id.btnMinusOnes);
        btnMinusOnes.setOnClickListener(this);
        
        // Read before GetWeedInfo because BuildGetWeedInfoURL chooses the service endpoint from
        // this mode.
        mMerchantDialogType=mStateManager.getCurrentWeedDialogMerchantType();
        
        CashOnHand = mStateManager.getCash();
                
        if("BUY".equals(mMerchantDialogType)){
        	btnOK.setText("BUY");
        	setTitle("BUY WEED");
        	
        }else{
        	btnOK.setText("SELL");
        	setTitle("SELL WEED");
        }
		
        // Returns at once; the views and prices fill in later, when the background task posts its
        // result.
        GetWeedInfo();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back returns the same all-zero extras as a refusal, with RESULT_OK, so the caller sees
	    // no trade; the method still returns false.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	Intent returnIntent = new Intent();
	    	
	    	returnIntent.putExtra("ReturnValue","0");
	    	returnIntent.putExtra("UnitPrice","0");
	    	returnIntent.putExtra("VarietyID","0");
	        
	    	setResult(RESULT_OK, returnIntent);
	    	
	    	//exit the dialog
	        finish();
	    }
		return false;
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Rebuilds the quantity from the two digits and shows the total price; for example tens 2 and
	 * ones 5 at UnitPrice 12 give ReturnValue 25 and "$300".
	 */
	private void calculateReturnValue(){
		ReturnValue = 0;
    	ReturnValue = DigitTens*10;
    	ReturnValue = ReturnValue+DigitOnes;
    	int TransactionPrice = ReturnValue*UnitPrice;
    	TextView tvTransactionPrice = (TextView)findViewById(R.id.TransactionTotalPriceText);
		tvTransactionPrice.setText("$"+String.valueOf(TransactionPrice));

	}
	
	/**
	 * Checks the chosen quantity against cash (buy) or stock (sell) and finishes with the
	 * quantity, or with "0" when the check fails.
	 */
	private void ProcessOKClick(){
    	Intent returnIntent = new Intent();
    	
    	
    	
    	boolean goFlag = false;
        if("BUY".equals(mMerchantDialogType)){
        	// Clears the stored list selection whatever the outcome, so the caller's list has no
        	// selected row on return.
        	mStateManager.setCurrentBuyWeedlistSelectedPosNum(-1);
        	// Cash must strictly exceed the total: with 300 cash, 25 at 12 costs exactly 300 and
        	// is refused.
        	if(CashOnHand>(ReturnValue*UnitPrice)){
        		goFlag = true;
        	}else{
        		goFlag = false;
        	}
        }else if("SELL".equals(mMerchantDialogType)){
        	// Selling has no cash check; only the stock limit below applies.
        	mStateManager.setCurrentSellWeedlistSelectedPosNum(-1);
        	goFlag = true;
        }

        // Refreshes ReturnValue from the digits so the limit check and the extras use the current
        // selection.
        calculateReturnValue();
    	// For BUY, QuantityAvailable is 100, so any 0..99 pick passes this test; for SELL, the
    	// pick may not exceed the parsed stock.
    	if((ReturnValue<=QuantityAvailable)&&(goFlag)){
    		returnIntent.putExtra("ReturnValue",String.valueOf(ReturnValue));
        	returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
        	returnIntent.putExtra("VarietyID",String.valueOf(mStateManager.getCurrentWeedVarietyID()));
        	setResult(RESULT_OK, returnIntent);
        	finish();
    		
    	}else{
    		// A refused trade still ends with RESULT_OK; only the "0" quantity marks it, while
    		// price and variety are still passed back.
    		returnIntent.putExtra("ReturnValue","0");
        	returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
        	returnIntent.putExtra("VarietyID",String.valueOf(mStateManager.getCurrentWeedVarietyID()));
        	setResult(RESULT_OK, returnIntent);
        	finish();
    	}
	}
	
	@Override
	public void onClick(View v) {
    	// Reused by the four stepper cases to update the matching digit label.
    	String strWorkingDigit = "0";
    	TextView tvWorkingDigit = null;
        switch (v.getId()) {
        
             case R.id.btnOK:
            	 ProcessOKClick();
            	 
                break;
             case R.id.btnCancel:
            	 Intent returnIntent = new Intent();
            	 returnIntent.putExtra("ReturnValue","0");
             	 returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
             	 // Cancel always returns a quantity of 0; VarietyID here comes from
             	 // getCurrentVarietyID.
             	 returnIntent.putExtra("VarietyID",String.valueOf(mStateManager.getCurrentVarietyID()));
             	 setResult(RESULT_OK, returnIntent);
            	 finish();
            	 finish();
                break;
             case R.id.btnPlusTens:
            	// Stops at 9, so pressing plus on a 9 does nothing rather than wrapping or
            	// carrying.
            	if(DigitTens<9){
            		DigitTens+=1;
            		strWorkingDigit = String.valueOf(DigitTens);
                	tvWorkingDigit = (TextView)findViewById(R.id.lblTens);
            		tvWorkingDigit.setText(strWorkingDigit);
            		
            		calculateReturnValue();
            	}
                break;
             case R.id.btnPlusOnes:
            	if(DigitOnes<9){
            		DigitOnes+=1;
            		strWorkingDigit = String.valueOf(DigitOnes);
                	tvWorkingDigit = (TextView)findViewById(R.id.lblOnes);
            		tvWorkingDigit.setText(strWorkingDigit);
            		
            		calculateReturnValue();
            	}
                break;
             case R.id.btnMinusTens:
            	// Stops at 0, so the quantity never goes negative.
            	if(DigitTens>=1){
            		DigitTens-=1;
            		strWorkingDigit = String.valueOf(DigitTens);
                	tvWorkingDigit = (TextView)findViewById(R.id.lblTens);
            		tvWorkingDigit.setText(strWorkingDigit);
            		
            		calculateReturnValue();
            	 }
                break;
             case R.id.btnMinusOnes:
            	if(DigitOnes>=1){
            		DigitOnes-=1;
            		strWorkingDigit = String.valueOf(DigitOnes);
                	tvWorkingDigit = (TextView)findViewById(R.id.lblOnes);
            		tvWorkingDigit.setText(strWorkingDigit);
            		
            		calculateReturnValue();
            	}
                break;
       }
	}
	
	/**
	 * ImageSwitchBox maps the bud type to a drawable resource ID given as a string;
	 * Integer.parseInt turns it back into the int the view needs.
	 */
	private void setWeedImage(String strBaseBudType){
		ImageView ivSeedImage = (ImageView)findViewById(R.id.WeedImage);
		String strImageResourceID = mImageSwitchBox.BudImageSwitchBox(strBaseBudType);
		ivSeedImage.setBackgroundResource(Integer.parseInt(strImageResourceID));
		
	}
	
	/**
	 * Fills the info labels and sets the two limits used by OK: QuantityAvailable and UnitPrice.
	 */
	private void updateWeedInfoText(String strWeedNameText, String strQuantityText, String strDifficultyLevelText,
			String strPotencyLevelText, String strPlantGroupText,
			String strWeedSellPriceText) {
		
		TextView tvWorkingText = (TextView)findViewById(R.id.WeedNameText);		
		tvWorkingText.setText(strWeedNameText);
		
		tvWorkingText = (TextView)findViewById(R.id.QuantityText);		
		tvWorkingText.setText(strQuantityText);
		
		// Buy uses a fixed limit of 100, above the 99 maximum of the steppers; sell uses the
		// quantity the player holds, parsed from the XML text.
		if("BUY".equals(mMerchantDialogType)){
			QuantityAvailable = 100;
		}else if("SELL".equals(mMerchantDialogType)){
			// A non-numeric quantity makes Integer.parseInt throw NumberFormatException here on
			// the UI thread.
			QuantityAvailable = Integer.parseInt(strQuantityText);
		}
		
		tvWorkingText = (TextView)findViewById(R.id.DifficultyLevelText);		
		tvWorkingText.setText(strDifficultyLevelText);
		
		tvWorkingText = (TextView)findViewById(R.id.PotencyLevelText);		
		tvWorkingText.setText(strPotencyLevelText);
		
		tvWorkingText = (TextView)findViewById(R.id.UnitPriceText);		
		tvWorkingText.setText("$"+strWeedSellPriceText+" /oz");
		
		// The same sell-price text supplies UnitPrice and both price labels, so it must be a plain
		// integer with no "$" or decimals.
		UnitPrice = Integer.parseInt(strWeedSellPriceText);
		
		tvWorkingText = (TextView)findViewById(R.id.PlantGroupText);		
		tvWorkingText.setText(strPlantGroupText);
		
		tvWorkingText = (TextView)findViewById(R.id.WeedSellPriceText);		
		tvWorkingText.setText("$"+strWeedSellPriceText+" /oz");
	}
	
	//======================================================================
	// Cross Thread calls to obtain the Weed Information via webservice
	// call.
	//======================================================================
	private void GetWeedInfo(){
		
		// Builds the URL first; a malformed result is caught below and shown as a toast, leaving
		// the default values in the dialog.
		String GetWeedInfoURLString = BuildGetWeedInfoURL();
		
		XMLWeedInfoLoader MyXMLReader;
		
		try{
			
			MyXMLReader = new XMLWeedInfoLoader();
			// The task reads only the first URL, params[0].
			MyXMLReader.execute(new URL(GetWeedInfoURLString));
			
		}catch(MalformedURLException err){
			
			Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	/**
	 * Builds the web-service query for the current mode: SELL sends the encoded nickname and
	 * variety ID, BUY only the variety ID. A mode that is neither returns an empty string, which
	 * new URL rejects with MalformedURLException.
	 */
	private String BuildGetWeedInfoURL(){
		
		String URLBase = "";
			
		String strNickname = mStateManager.getCurrentNickname();
		String strVarietyID = String.valueOf(mStateManager.getCurrentWeedVarietyID());
	
		if("SELL".equals(mMerchantDialogType)){
		
			URLBase = "http://www.farm-service.example/infoservices/WS_GetWeedInfoByNicknameVariety.aspx?nickname=";
			// Uri.encode escapes characters in the nickname that would otherwise break the query
			// string.
			URLBase+=Uri.encode(strNickname);
			URLBase+="&varietyid="+strVarietyID;
			
		}
		
		if("BUY".equals(mMerchantDialogType)){
			
			URLBase = "http://www.farm-service.example/infoservices/WS_GetWeedInfoByVariety.aspx?";
			URLBase+="&varietyid="+strVarietyID;
			
		}
		
		return URLBase;
		
	}
	
	/**
	 * Runs the download and parse off the UI thread; fields set in doInBackground are read in
	 * onPostExecute, which AsyncTask runs on the UI thread after the background work ends.
	 */
	private class XMLWeedInfoLoader extends AsyncTask <URL, String, String> {
		
		String strWeedNameText;
		String strQuantityText;
		String strDifficultyLevelText;
		String strPotencyLevelText;
		String strPlantGroupText;
		String strWeedSellPriceText;
		String strVarietyID;
		
		String strBaseBudType;
		
		@Override
		protected String doInBackground(URL... params) {
			
			 try{
					
		            URL url = params[0];
		           	            
		            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		            XmlPullParser parser = parserCreator.newPullParser();
		 
		            // A null encoding lets the parser detect the charset from the stream.
		            parser.setInput(url.openStream(), null);
		            
		            publishProgress("Parsing...");
		            
		            int parserEvent = parser.getEventType();
		            
		            String tag;
		            
		            // Defaults are kept for any tag missing from the XML, for example "0" for
		            // price or "1" for the bud type.
		            strVarietyID="0";
		            strWeedNameText="NONE";
		            strQuantityText="0";
		            strDifficultyLevelText="0";
		            strPotencyLevelText="0";
		            strPlantGroupText="0";
		            strWeedSellPriceText="0";
		            
		            strBaseBudType = "1";
		            
		            // Walks every event to the end; only START_TAG events with a known name are
		            // acted on, so unknown or nested elements are skipped.
		            while (parserEvent != XmlPullParser.END_DOCUMENT){
		                
		            	switch(parserEvent){
		                
		                    case XmlPullParser.START_TAG:
		                        tag = parser.getName();
		                        if (tag.equals("VarietyID")){
		                            // Moves from the start tag to its text content, which getText
		                            // then returns.
		                            parser.next();
		                            Log.e("XML", "VarietyID = "+ parser.getText());
		                            strVarietyID = parser.getText();                            
		                        }
		                        if (tag.equals("VarietyName")){
		                            parser.next();
		                            Log.e("XML", "VarietyName = "+ parser.getText());
		                            strWeedNameText=parser.getText();
		                        }
		                        if (tag.equals("QuantityOz")){
		                            parser.next();
		                            Log.e("XML", "QuantityOz = "+ parser.getText());
		                            strQuantityText = parser.getText();
		                        }
		                        if (tag.equals("DifficultyLevel")){
		                            parser.next();
		                            Log.e("XML", "DifficultyLevel = "+ parser.getText());
		                            strDifficultyLevelText = parser.getText();
		                        }
		                        if (tag.equals("PotencyLevel")){
		                            parser.next();
		                            Log.e("XML", "PotencyLevel = "+ parser.getText());
		                            strPotencyLevelText = parser.getText();
		                        }
		                        if (tag.equals("WeedSellPrice")){
		                            parser.next();
		                            Log.e("XML", "WeedSellPrice = "+ parser.getText());
		                            strWeedSellPriceText = parser.getText();
		                        }
		                        if (tag.equals("PlantGroupName")){
		                            parser.next();
		                            Log.e("XML", "PlantGroupName = "+ parser.getText());
		                            strPlantGroupText=parser.getText();
		                        }
		                        if (tag.equals("BaseBudType")){
		                            parser.next();
		                            Log.e("XML", "BaseBudType = "+ parser.getText());
		                            strBaseBudType = parser.getText();
		                        }
		                    break;

		                }
		            	// Advances after every event, including after the text already read for a
		            	// known tag.
		            	parserEvent = parser.next();
		            }
		            
		            
		            return "Done...";
		            
		        }catch(Exception e){
		            // Any error, network or parse, is reduced to the failure string checked in
		            // onPostExecute.
		            Log.e("Net", "Failed in parsing XML", e);
		            return "Finished with failure.";
		        }
			 
			}
		
		@Override
		protected void onCancelled() {
			// Cancellation only logs; the dialog keeps its empty views and zero prices.
			Log.e("Net", "Async task Cancelled");
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Matches the exact string returned by doInBackground, so the two must be changed
			// together.
			if ("Finished with failure.".equals(result)) {
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//We have the info, so set the bud image and the info text from it
            setWeedImage(strBaseBudType);
            
            // Sets UnitPrice and QuantityAvailable as a side effect, which is what makes OK able
            // to approve a non-zero trade.
            updateWeedInfoText(strWeedNameText, strQuantityText, strDifficultyLevelText,
            		strPotencyLevelText, strPlantGroupText,
            		strWeedSellPriceText);
			
		}

		@Override
		protected void onPreExecute() {
						
		}

		
		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);

		}
	}
}
