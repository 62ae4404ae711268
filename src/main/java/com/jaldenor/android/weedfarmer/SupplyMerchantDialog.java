/*
 * Lets the player pick a quantity from 0 to 99 of one supply to buy or sell, then returns it to
 * the calling activity as a result. onCreate reads the merchant type, cash and current supply ID
 * from StateManager, wires the buttons and starts a background load. The load fetches the supply's
 * details as XML from a web service chosen by merchant type. When the load finishes, it fills the
 * labels and sets UnitPrice and QuantityAvailable. The digit buttons keep ReturnValue and the
 * shown total price current. OK, Cancel and Back each finish with RESULT_OK and string extras, and
 * OK passes the chosen quantity only when cash and available stock allow it.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Intent;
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

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SupplyMerchantDialog extends Activity implements View.OnClickListener {
	StateManager mStateManager;    
	/**
	 * Maps the XML ImageID to a drawable resource id given as a string; setSupplyImage uses it.
	 */
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();       
	/**
	 * Anything other than BUY is labelled SELL in onCreate, but only an exact SELL matches the
	 * SELL branches elsewhere.
	 */
	private String mMerchantDialogType = "SELL";
	/**
	 * Each digit stays within 0..9 because of the guards in onClick.
	 */
	private int DigitOnes = 0;
	private int DigitTens = 0;
	/**
	 * Quantity chosen by the player, DigitTens * 10 + DigitOnes, so 0..99.
	 */
	private int ReturnValue = 0;
	/**
	 * UnitPrice and QuantityAvailable stay 0 until the XML load succeeds, so before then OK
	 * rejects any nonzero quantity.
	 */
	private int UnitPrice = 0;
	private int QuantityAvailable = 0;
	/**
	 * Read once in onCreate, so later changes to the stored cash are not seen while the dialog is
	 * open.
	 */
	private int CashOnHand = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mStateManager = new StateManager(this);    	     	    
    	    	
        setContentView(R.layout.supply_merchant_dialog);
                        
        //------ create listener for OK button
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        
        //------ create listener for Cancel button        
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
        
        //------ set merchant type
        mMerchantDialogType = mStateManager.getCurrentSupplyDialogMerchantType();
        CashOnHand = mStateManager.getCash();
                       
        if ("BUY".equals(mMerchantDialogType)){
        	btnOK.setText("BUY");
        	setTitle("BUY SUPPLIES");
        }
        else {
        	btnOK.setText("SELL");
        	setTitle("SELL SUPPLIES");
        }       
    	        
        // Started last, after the views are bound, because onPostExecute writes into those views.
        GetsupplyInfo();
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {	
      // Back sends a zero quantity with zero price and supply ID. The method returns false for
      // every key, including after finish().
      if (keyCode == KeyEvent.KEYCODE_BACK) {    		    
  		//------ return selected supply to SupplyInventory
	    Intent returnIntent = new Intent();                    
	    returnIntent.putExtra("ReturnValue","0"); 
	    returnIntent.putExtra("UnitPrice","0");
	    returnIntent.putExtra("SupplyID", "0");
	    setResult(RESULT_OK, returnIntent);
	    finish();  
      }
      return false;
    }
    
    /**
     * Rebuilds the quantity from the two digits and shows the total. Example: tens 2 and ones 5
     * give 25; at a unit price of 12 the label reads $300.
     */
    private void calculateReturnValue() {
    	ReturnValue = 0;
    	ReturnValue = DigitTens * 10;
    	ReturnValue += DigitOnes;
    	    	    	
    	int TransactionPrice = ReturnValue * UnitPrice;
    	TextView tvTransactionPrice = (TextView) findViewById(R.id.TransactionTotalPriceText);	   	    	    
    	tvTransactionPrice.setText("$" + String.valueOf(TransactionPrice));
    }
    
    /**
     * Clears the stored list selection for the current merchant type, then decides whether the
     * chosen quantity can go through.
     */
    private void ProcessOKClick() {
    	Intent returnIntent = new Intent();
    	//------ check to ensure that the player has enough cash to purchase requested amount
    	
    	boolean goFlag = false;
    	
    	if ("BUY".equals(mMerchantDialogType)){
    		mStateManager.setCurrentBuySupplylistSelectedPosNum(-1);
    		// The comparison is strict, so cash must exceed the cost. With 300 cash, 25 items at
    		// 12 cost exactly 300 and are refused, which returns a quantity of 0.
    		if (CashOnHand > (ReturnValue * UnitPrice))
    			goFlag = true;
    		else
    			goFlag = false;
    	}
    	else if ("SELL".equals(mMerchantDialogType)){
    		mStateManager.setCurrentSellSupplylistSelectedPosNum(-1);
    		goFlag = true;
    	}
    	
    	// Recomputes ReturnValue from the digits before the check. The cash test above uses the
    	// value last set by a digit click.
    	calculateReturnValue();    	
    	// A merchant type that is neither BUY nor SELL leaves goFlag false, so the result is
    	// always a zero quantity.
    	if ( (ReturnValue <= QuantityAvailable) && goFlag){
    		//------ return selected supply to SupplyInventory when ok is clicked and quantity available is not exceeded
	        returnIntent.putExtra("ReturnValue",String.valueOf(ReturnValue)); 
	        returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
	        // All extras are strings, so the receiver has to parse them back to numbers.
	        returnIntent.putExtra("SupplyID", String.valueOf(mStateManager.getCurrentSupplyID()));            
	        setResult(RESULT_OK,returnIntent);        
	        finish();    
    	}
    	else {
    		//------ return a zero quantity to SupplyInventory when the quantity available is exceeded or cash is insufficient
	        returnIntent.putExtra("ReturnValue","0"); 
	        returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
	        returnIntent.putExtra("SupplyID", String.valueOf(mStateManager.getCurrentSupplyID()));            
	        setResult(RESULT_OK,returnIntent);
	        finish();
    	}
  	  
    }
    
    public void onClick(View v) {		
			  String strWorkingDigit = "";
			  TextView tvWorkingDigit;
			  
			  // Each plus or minus case changes one digit only within 0..9, updates its label, and
			  // then refreshes ReturnValue and the total.
			  switch (v.getId()) {
			  
				  case R.id.btnOK:
					  ProcessOKClick();
					  break;
					  
				  case R.id.btnCancel:
					  // Cancel sends a zero quantity and puts the supply ID under the VarietyID
					  // key rather than SupplyID.
					  Intent returnIntent = new Intent();
					  returnIntent.putExtra("ReturnValue","0");
					  returnIntent.putExtra("UnitPrice",String.valueOf(UnitPrice));
			          returnIntent.putExtra("VarietyID", String.valueOf(mStateManager.getCurrentSupplyID()));            
				      setResult(RESULT_OK,returnIntent);
				      finish();
					  break;			  		  	  
				  case R.id.btnPlusTens:				  
					  if (DigitTens < 9) {
						  ++DigitTens;		
					      strWorkingDigit = String.valueOf(DigitTens);
					  	  tvWorkingDigit = (TextView) findViewById(R.id.lblTens);
					  	  tvWorkingDigit.setText(strWorkingDigit);					  						  	 					      
					      calculateReturnValue();
					  }
					  break;			  			 
				  case R.id.btnPlusOnes:
					  if (DigitOnes < 9) {
						  ++DigitOnes;		
					      strWorkingDigit = String.valueOf(DigitOnes);
					      tvWorkingDigit = (TextView) findViewById(R.id.lblOnes);
					  	  tvWorkingDigit.setText(strWorkingDigit);			
					      calculateReturnValue();
					  }
					  break;
				  case R.id.btnMinusTens:
					  if (DigitTens >= 1) {
						  --DigitTens;		
					      strWorkingDigit = String.valueOf(DigitTens);
					      tvWorkingDigit = (TextView) findViewById(R.id.lblTens);
					  	  tvWorkingDigit.setText(strWorkingDigit);			
					      calculateReturnValue();
					  }
					  break;
				  case R.id.btnMinusOnes:
					  if (DigitOnes >= 1) {
						  --DigitOnes;		
					      strWorkingDigit = String.valueOf(DigitOnes);
					      tvWorkingDigit = (TextView) findViewById(R.id.lblOnes);
					  	  tvWorkingDigit.setText(strWorkingDigit);			
					      calculateReturnValue();
					  }
					  break;									   
			  }         
	}
    
    /**
     * The value returned by ImageSwitchBox is parsed as an int resource id, and text that is not
     * numeric throws NumberFormatException.
     */
    private void setSupplyImage (String strImageID) {    	    	    	
    	ImageView ivsupplyImage = (ImageView) findViewById(R.id.SupplyImage);   
		String strImageResourceID = mImageSwitchBox.ItemImageSwitchBox(strImageID);  
		ivsupplyImage.setBackgroundResource(Integer.parseInt(strImageResourceID));    	    	    	     
    }
    
    private void updateSupplyInfoText(String strSupplyNameText, String strQuantityText, 
    		String strSupplyTypeNameText, String strSupplyCategoryText, String strModifierTypeText,
    		String strStatModifiedText, String strModifierText, String strUnitPriceText) {
    	
		TextView tvWorkingText = (TextView) findViewById(R.id.SupplyNameText);
		tvWorkingText.setText(strSupplyNameText);
		
		tvWorkingText = (TextView) findViewById(R.id.QuantityText);
		tvWorkingText.setText(strQuantityText);
		// BUY uses a fixed stock cap of 100. SELL uses the player's held amount from the XML,
		// which must be numeric.
		if ("BUY".equals(mMerchantDialogType))
			QuantityAvailable = 100;
		else if ("SELL".equals(mMerchantDialogType))
			QuantityAvailable = Integer.parseInt(strQuantityText);
		
		tvWorkingText = (TextView) findViewById(R.id.SupplyTypeNameText);
		tvWorkingText.setText(strSupplyTypeNameText);
		
		tvWorkingText = (TextView) findViewById(R.id.SupplyCategoryText);
		tvWorkingText.setText(strSupplyCategoryText);		
		
		tvWorkingText = (TextView) findViewById(R.id.UnitPriceText);
		tvWorkingText.setText("$" + strUnitPriceText + " /item");
		
		// The XML BuyPrice value becomes the unit price for both buying and selling.
		UnitPrice = Integer.parseInt(strUnitPriceText);
		
		tvWorkingText = (TextView) findViewById(R.id.ModifierTypeText);
		tvWorkingText.setText(strModifierTypeText);
		
		tvWorkingText = (TextView) findViewById(R.id.StatModifiedText);
		tvWorkingText.setText(strStatModifiedText);
		
		tvWorkingText = (TextView) findViewById(R.id.ModifierText);
		tvWorkingText.setText(strModifierText);
    }  
    
    /**
     * new URL throws MalformedURLException when BuildGetsupplyInfoURL returns an empty string, and
     * that case only shows a toast.
     */
    private void GetsupplyInfo() {
    	String GetsupplyInfoURLString =  BuildGetsupplyInfoURL();	    	
    	
    	try {
 				new XMLSupplyInfoLoader().execute(new URL(GetsupplyInfoURLString));  				
 		} catch (MalformedURLException e) {  				
 			Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();  				
 		}
    }
    
     
    
    /**
     * SELL asks for the player's own holding, keyed by the encoded nickname and the supply ID. BUY
     * asks by supply ID alone. Any other type leaves the string empty.
     */
    private String BuildGetsupplyInfoURL() {
		String URLBase = "";    			
    	
		String strNickname = mStateManager.getCurrentNickname();
    	String strSupplyID = String.valueOf(mStateManager.getCurrentSupplyID());
    	
    	if ("SELL".equals(mMerchantDialogType)) {
    		URLBase = "http://www.game-server.example/infoservices/WS_GetSupplyInfoByNicknameSupply.aspx?nickname=";
    	 	URLBase += encodeQueryValue(strNickname);   
    	 	URLBase += ("&supplyid=" + strSupplyID );
    	}
    	 	
    	if ("BUY".equals(mMerchantDialogType)) {
    		URLBase = "http://www.game-server.example/infoservices/WS_GetSupplyInfoBySupply.aspx?";
    		URLBase += ("&supplyid=" + strSupplyID );
    	}
    	      	 
    	 return URLBase;
    }
    
    /**
     * A null nickname becomes an empty value. UTF-8 is always supported, so the catch only
     * rethrows an exception it cannot get in practice.
     */
    private static String encodeQueryValue(String value) {
    	if (value == null)
    		return "";
    	try {
    		return URLEncoder.encode(value, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		throw new IllegalStateException(e);
    	}
    }
    
    /**
     * The fields are written in doInBackground on a worker thread and read in onPostExecute on the
     * UI thread. AsyncTask orders these two steps, so no locking is used.
     */
    private class XMLSupplyInfoLoader extends AsyncTask< URL, String, String >  {  			
     	String strSupplyID;
     	String strSupplyName;
     	String strQuantity;
     	String strSupplyTypeName;
     	String strSupplyCategory;
     	String strModifierType;
     	String strStatModified;
     	String strModifier;
     	String strImageID;
     	String strUnitPrice;
     	
     	
     	//inputs are the list of URLS, includes AsyncTask<input/output List, output/input of Progress , requires/returns of doInBackground>
     	protected String doInBackground( URL... urls )  {
     		try
 			{
 				URL url = urls[ 0 ];
 				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
 				XmlPullParser parser = parserCreator.newPullParser();
 				
 				parser.setInput( url.openStream(), null );
 				
 				publishProgress( "Parsing..." );
 						
 				// Defaults are set before parsing, so a tag missing from the XML leaves "0", or
 				// "NONE" for the name.
 				int parserEvent = parser.getEventType();
 				strSupplyID = "0";
 				strSupplyName = "NONE";
 				strQuantity = "0";
 				strSupplyTypeName = "0";
 				strSupplyCategory = "0";
 				strModifierType = "0";
 				strStatModified = "0";
 				strModifier = "0";  
 				strImageID = "0";
 				strUnitPrice = "0";
 				
 				// For each known start tag, one extra next() moves onto the element's text so
 				// getText() returns its content. Only the first text event after the tag is read.
 				while (parserEvent != XmlPullParser.END_DOCUMENT) {
 					String tag = null;
 					switch (parserEvent) {
 					
 					case XmlPullParser.START_TAG: 
 						tag = parser.getName(); 							
 						if (tag.equals("SupplyID")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "SupplyID = " + parser.getText() );
 							strSupplyID = parser.getText();
 						} 
 						if (tag.equals("SupplyName")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "SupplyName = " + parser.getText() );
 							strSupplyName = parser.getText();
 						}
 						if (tag.equals("SupplyTypeName")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "SupplyTypeName = " + parser.getText() );
 							strSupplyTypeName = parser.getText();
 						}
 						if (tag.equals("SupplyTypeCategory")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "SupplyTypeCategory = " + parser.getText() );
 							strSupplyCategory = parser.getText();
 						}
 						if (tag.equals("ModifierTypeName")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "ModifierTypeName = " + parser.getText() );
 							strModifierType = parser.getText();
 						}
 						if (tag.equals("StatModified")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "StatModified = " + parser.getText() );
 							strStatModified = parser.getText();
 						}
 						if (tag.equals("Modifier")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "Modifier = " + parser.getText() );
 							strModifier = parser.getText();
 						}
 						if (tag.equals("ImageID")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "ImageID = " + parser.getText() );
 							strImageID = parser.getText();
 						}
 						if (tag.equals("BuyPrice")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "BuyPrice = " + parser.getText() );
 							strUnitPrice = parser.getText();
 						} 
 						// The XML Amount value becomes the shown quantity and, for SELL, the
 						// available stock.
 						if (tag.equals("Amount")) {
 							// move to getText() as we know there is content there 
 							parser.next();  // <--- look for text from the getText()
 							Log.e("XML", "ImageID = " + parser.getText() );
 							strQuantity = parser.getText();
 						}   						
 						break;
 					} 	
 					parserEvent = parser.next();
 				}
 				
 				// This string and the failure string below are the only signals onPostExecute uses
 				// to tell success from failure.
 				return "Done..."; 
 			}
 			catch( Exception e )
 			{
 				// Any exception in the steps above, from the network or the parser, ends up here.
 				Log.e( "Net", "Failed in parsing XML", e );
 				return "Finished with failure.";
 			}
     	}
     	
     	protected void onCancelled() {
     		Log.e( "Net", "Async task Cancelled" );
     	}
     	
     	protected void onPreExecute(){}
     	
     	protected void onProgressUpdate( String... data ) {
     		super.onProgressUpdate( data );
     	}
     	
     	protected void onPostExecute( String result ) {
     		// On failure the labels, UnitPrice and QuantityAvailable keep their initial values.
     		if ("Finished with failure.".equals(result)) {
     			Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
     			return;
     		}
     		setSupplyImage(strImageID);
     		
     		updateSupplyInfoText(strSupplyName, strQuantity, strSupplyTypeName, strSupplyCategory, 
     				strModifierType, strStatModified, strModifier, strUnitPrice);
     	}
     } 
}
