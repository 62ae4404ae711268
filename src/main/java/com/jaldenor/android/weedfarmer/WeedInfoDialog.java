/*
 * Shows details for one variety, fetched as XML from a web service. onCreate creates the
 * StateManager and then starts the fetch. GetWeedInfo builds a query URL from the stored nickname
 * and variety ID and hands it to XMLWeedInfoLoader. That task parses the reply on a background
 * thread into its own string fields. On the UI thread, onPostExecute either shows a failure toast
 * or passes the fields to setWeedImage and updateWeedInfoText, and the OK button clears the stored
 * sell-list selection and closes the activity.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeedInfoDialog extends Activity implements View.OnClickListener {

	StateManager mStateManager;
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	
	
	// Called when the activity is first created. 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be created before GetWeedInfo runs, because building the URL reads the
        // nickname and variety ID from it.
        mStateManager = new StateManager(this);
        
        setContentView(R.layout.weed_info_dialog);
        
        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        GetWeedInfo();
    }    
    
	/**
	 * Only the OK button is handled; a click from any other view falls through the switch and does
	 * nothing.
	 */
	public void onClick(View v) {
		
		Intent returnIntent = new Intent();
		
		switch(v.getId()) {
			case R.id.btnOK:
				// Stores -1 in the selection slot that the weed list adapter reads in INFO mode.
				mStateManager.setCurrentSellWeedlistSelectedPosNum(-1);
				returnIntent.putExtra("ReturnValue",String.valueOf(0));
				setResult(RESULT_OK,returnIntent);
				finish();
			break;
		}
	}    
    
    /**
     * The switch box returns the drawable's resource ID as text, and parseInt turns it back into
     * an int; a non-numeric string makes it throw NumberFormatException.
     */
    private void setWeedImage(String strBaseBudType) {
        ImageView ivSeedImage = (ImageView) findViewById(R.id.WeedImage);
        String strImageResourceID = mImageSwitchBox.BudImageSwitchBox(strBaseBudType);
        ivSeedImage.setBackgroundResource(Integer.parseInt(strImageResourceID));
    }

    /**
     * The strings are shown as given and only the price is formatted, so a price of "12" shows as
     * "$12 /oz" in both the unit price view and the sell price view.
     */
    private void updateWeedInfoText(String strWeedNameText,
    		String strQuantityText,
    		String strDifficultyLevelText,
    		String strPotencyLevelText,
    		String strPlantGroupText,
    		String strWeedSellPriceText) {
    	
    	TextView tvWeedName = (TextView)findViewById(R.id.WeedNameText);
    	tvWeedName.setText(strWeedNameText);
    	TextView tvQuantity = (TextView)findViewById(R.id.QuantityText);
    	tvQuantity.setText(strQuantityText);
    	TextView tvDifficultyLevel = (TextView)findViewById(R.id.DifficultyLevelText);
    	tvDifficultyLevel.setText(strDifficultyLevelText);
    	TextView tvPotencyLevel = (TextView)findViewById(R.id.PotencyLevelText);
    	tvPotencyLevel.setText(strPotencyLevelText);
    	TextView tvUnitPrice = (TextView)findViewById(R.id.UnitPriceText);
    	tvUnitPrice.setText("$" + strWeedSellPriceText + " /oz");
    	TextView tvPlantGroup = (TextView)findViewById(R.id.PlantGroupText);
    	tvPlantGroup.setText(strPlantGroupText);
    	TextView tvWeedSellPrice = (TextView)findViewById(R.id.WeedSellPriceText);
    	tvWeedSellPrice.setText("$" + strWeedSellPriceText + " /oz");
    	
    }
	
	private void GetWeedInfo() {
		String strInfoURL;
		strInfoURL = BuildGetsupplyInfoURL();
		
		try {
		      URL codeURL = new URL(strInfoURL);
		      // Load and parse the XML from the URL in the background
		      XMLWeedInfoLoader xmlLoader = new XMLWeedInfoLoader();
		      // execute is called on the UI thread, and the network read happens only in
		      // doInBackground; until onPostExecute fills the views they keep their layout
		      // defaults.
		      xmlLoader.execute(codeURL);
		      
		}
		catch (MalformedURLException e) {
		      Toast.makeText(getBaseContext(),"Failed to Load XML",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The parsed values are kept in fields because doInBackground returns only a status string;
	 * onPostExecute reads them after doInBackground has finished.
	 */
	private class XMLWeedInfoLoader extends AsyncTask <URL, String, String>
	    {	String strVarietyID;
			String strWeedNameText;
	    	String strQuantityText;
	    	String strDifficultyLevelText;
	    	String strPotencyLevelText;
	    	String strPlantGroupText;
	    	String strWeedSellPriceText;
	    	String strBaseBudType;
	    	
	    	@Override
	        protected void onPreExecute() {
	        }

	        @Override
	        protected String doInBackground(URL... params) {
	            try {
						URL codeURL = params[0];
					    //Create a new pull parser factory
					    XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
					    //Create a new pull parser
					    XmlPullParser parser = parserCreator.newPullParser();

					    // A null encoding lets the parser detect the encoding from the stream, and
					    // openStream makes the network request; any IO or parse error goes to the
					    // catch below.
					    parser.setInput(codeURL.openStream(),null);
	            
		            publishProgress("Parsing...");
	                
					// These defaults remain for any element missing from the reply; for example,
					// with no BaseBudType element the image lookup gets "1".
					strVarietyID = "0";
					strWeedNameText = "NONE";
					strQuantityText = "0";
					strDifficultyLevelText = "0";
					strPotencyLevelText = "0";
					strPlantGroupText = "0";
					strWeedSellPriceText = "0";
					strBaseBudType = "1";
					
			            int parserEvent = parser.getEventType();
					    String tag;
					    //Until we reach the end of the XML
					    while (parserEvent != XmlPullParser.END_DOCUMENT)
					    {
					    	//If we are currently at a XML start tag
					    	switch(parserEvent)
					    	{
					    	case XmlPullParser.START_TAG : tag = parser.getName();
					    								   // After a matching start tag, parser.next() moves
					    								   // onto the element's text, and the loop's own next()
					    								   // then steps past it. Tags match at any nesting
					    								   // depth, and a tag that appears twice keeps its last
					    								   // value.
					    								   if(tag.equals("VarietyID")) { parser.next();Log.e("XML", "VarietyID = "+ parser.getText());strVarietyID = parser.getText();}
					    								   if(tag.equals("VarietyName")) { parser.next();Log.e("XML", "VarietyName = "+ parser.getText());strWeedNameText = parser.getText();}
					    								   if(tag.equals("QuantityOz")) { parser.next();Log.e("XML", "QuantityOz = "+ parser.getText());strQuantityText = parser.getText();}
					    								   if(tag.equals("DifficultyLevel")) { parser.next();Log.e("XML", "DifficultyLevel = "+ parser.getText());strDifficultyLevelText = parser.getText();}
					    								   if(tag.equals("PotencyLevel")) { parser.next();Log.e("XML", "PotencyLevel = "+ parser.getText());strPotencyLevelText = parser.getText();}
					    								   if(tag.equals("WeedSellPrice")) { parser.next();Log.e("XML", "WeedSellPrice = "+ parser.getText());strWeedSellPriceText = parser.getText();}
					    								   if(tag.equals("PlantGroupName")) { parser.next();Log.e("XML", "PlantGroupName = "+ parser.getText());strPlantGroupText = parser.getText();}
					    								   if(tag.equals("BaseBudType")) { parser.next();Log.e("XML", "BaseBudType = "+ parser.getText());strBaseBudType = parser.getText();}
					    break;
					    	}
						//Get the next event
						parserEvent = parser.next();
					    }
					    return "Done...";
					    } catch (Exception e) {
					    	Log.e("Net", "Failed in parsing XML", e);
					    }
				        return "Finished with failure.";
			    }
	        
	        @Override
	        protected void onCancelled() {
	        	Log.e("Net", "Async task Cancelled");
	        }
	
	        @Override
	        protected void onPostExecute(String data) {
	        	// The status string is the only signal of failure; on failure the views are left
	        	// as they are and only a toast appears.
	        	if ("Finished with failure.".equals(data)) {
	        		Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
	        		return;
	        	}
	        	setWeedImage(strBaseBudType);
	        	updateWeedInfoText(strWeedNameText, strQuantityText, strDifficultyLevelText, strPotencyLevelText, strPlantGroupText, strWeedSellPriceText);
	        }
	
	        @Override
	        protected void onProgressUpdate(String... values)
	        {
	        	super.onProgressUpdate(values);
	        }
	    }
	
	/**
	 * For nickname "Joe Smith" and variety 42, the query ends in nickname=Joe+Smith&varietyid=42;
	 * encoding keeps spaces or an & in a nickname from breaking the query.
	 */
	private String BuildGetsupplyInfoURL() {
		String strRetURL;
		String strNickname = mStateManager.getCurrentNickname();
		String strVarietyID = String.valueOf(mStateManager.getCurrentWeedVarietyID());
		strRetURL = "http://www.game-service.example/infoservices/WS_GetWeedInfoByNicknameVariety.aspx?nickname=";
		strRetURL = strRetURL + encodeQueryValue(strNickname);
		strRetURL = strRetURL + "&varietyid=";
		strRetURL = strRetURL + encodeQueryValue(strVarietyID);
		return strRetURL;
	}
	
	/**
	 * String.valueOf turns a null input into the text "null" rather than throwing. Every Java
	 * platform must support UTF-8, so the catch only turns a checked exception into an unchecked
	 * one.
	 */
	private static String encodeQueryValue(String strValue) {
		try {
			return URLEncoder.encode(String.valueOf(strValue), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
