/*
 * Shows details for one seed variety in a dialog-style activity. onCreate builds the layout, wires
 * the OK button and calls GetSeedInfo, which builds a lookup URL from the nickname and variety ID
 * held by StateManager and starts an XMLSeedInfoLoader. The loader fetches and parses the XML off
 * the UI thread into its own fields. onPostExecute then hands those fields to setSeedImage and
 * updateSeedInfoText, or shows a toast if parsing failed. Pressing OK clears the stored list
 * selection and finishes with RESULT_OK.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SeedInfoDialog extends Activity implements View.OnClickListener {

	/**
	 * Supplies the nickname and variety ID for the request and is where the list selection is
	 * cleared on exit; it is created in onCreate before GetSeedInfo needs it.
	 */
	StateManager  mStateManager;
	/**
	 * Maps a variety ID to a drawable resource ID, returned as a string.
	 */
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialize the state manager
        mStateManager = new StateManager(SeedInfoDialog.this);
        
        // Generate our LAYOUT
        setContentView(R.layout.seedinfodialog);
        Button btnOK = (Button) SeedInfoDialog.this.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        
        // Called after setContentView, so the views the loader fills in already exist when
        // onPostExecute runs.
        GetSeedInfo();
        
     }


	@Override
	public void onClick(View v) {
	         
        Intent returnIntent = new Intent();

		switch(v.getId()) {
		case R.id.btnOK: 
			// -1 is the same "no row selected" value the seed list adapter uses; in INFO mode the
			// adapter keeps its position in the Sell slot.
			mStateManager.setCurrentSellSeedlistSelectedPosNum(-1);
	        // The caller receives the string "0" under ReturnValue; the OK button is the only path
	        // that sets a result.
	        returnIntent.putExtra("ReturnValue", String.valueOf(0));
	        setResult(RESULT_OK,returnIntent);        
	        finish();
	        break;
		}
	}

	
    /**
     * Looks up the drawable for the variety and sets it as the image background; the looked-up
     * string is parsed as an int resource ID.
     */
    private void setSeedImage(String strVarietyID) {
        
    	ImageView ivSeedImage = (ImageView) findViewById(R.id.SeedImage);

    	String strImageResourceID = mImageSwitchBox.SeedImageSwitchBox(strVarietyID);
    
		ivSeedImage.setBackgroundResource(Integer.parseInt(strImageResourceID));
    }

    /**
     * Copies the six parsed strings into their TextViews one to one; it is called only from
     * onPostExecute, on the UI thread.
     */
    private void updateSeedInfoText(String strSeedNameText, String strQuantityText,
    		String strDifficultyLevelText, String strPotencyLevelText, 
    		String strPlantGroupText, String strWeedSellPriceText) {

        TextView  tvSeedNameText, tvQuantityText ,tvDifficultyLevelText, tvPotencyLevelText;
        TextView tvPlantGroupText, tvWeedSellPriceText;
        
    	tvSeedNameText = (TextView) findViewById(R.id.SeedNameText);
    	tvSeedNameText.setText(strSeedNameText);

    	tvQuantityText = (TextView) findViewById(R.id.QuantityText);
    	tvQuantityText.setText(strQuantityText);

        tvDifficultyLevelText = (TextView) findViewById(R.id.DifficultyLevelText);
        tvDifficultyLevelText.setText(strDifficultyLevelText);

        tvPotencyLevelText = (TextView) findViewById(R.id.PotencyLevelText);
        tvPotencyLevelText.setText(strPotencyLevelText);

        tvPlantGroupText = (TextView) findViewById(R.id.PlantGroupText);
        tvPlantGroupText.setText(strPlantGroupText);

        tvWeedSellPriceText = (TextView) findViewById(R.id.WeedSellPriceText);
        tvWeedSellPriceText.setText(strWeedSellPriceText);
        
    }
    
    /**
     * Takes one URL, publishes progress as strings and returns a status string. The parsed values
     * are kept in fields so that onPostExecute can read them after doInBackground returns.
     */
    private class XMLSeedInfoLoader extends AsyncTask <URL , String , String>{

    	String strVarietyID;
    	String strSeedNameText;
    	String strQuantityText;
    	String strDifficultyLevelText;
    	String strPotencyLevelText;
    	String strPlantGroupText;
    	String strWeedSellPriceText;
    	
    	@Override
    	protected String doInBackground(URL... params) {
    		try {
    			URL url = params[0];
    			String result = "";

    			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
    			XmlPullParser parser = parserCreator.newPullParser();

    			// Passing null as the encoding lets the parser detect it from the stream.
    			parser.setInput(url.openStream(), null);

    			// onProgressUpdate only calls super, so this message is not shown anywhere.
    			publishProgress("Parsing...");

    			// Set default values
    			strVarietyID = "0";
    			// Any element missing from the reply keeps these values; for example, the name
    			// then shows NONE.
    			strSeedNameText = "NONE";
    			strQuantityText = "0";
    			strDifficultyLevelText = "0";
    			strPotencyLevelText = "0";
    			strPlantGroupText = "0";
    			strWeedSellPriceText = "0";
    	
    			// Walks events from the start of the document. At each START_TAG with a known name
    			// it steps once to the following event and takes its text, so
    			// <SeedCount>12</SeedCount> sets strQuantityText to "12". A repeated element
    			// overwrites the earlier value, and unknown tags are skipped.
    			int parserEvent = parser.getEventType();


    			while (parserEvent != XmlPullParser.END_DOCUMENT) {
    				switch (parserEvent) {
    				case XmlPullParser.START_TAG:
    					String tag = parser.getName();
    					if (tag.equals("VarietyID")) {
    						parser.next();
    						Log.e("XML", "VarietyID = " + parser.getText());
    						strVarietyID = parser.getText();
    					}
    					if (tag.equals("VarietyName")) {
    						parser.next();
    						Log.e("XML", "VarietyName = " + parser.getText());
    						strSeedNameText = parser.getText();
    					}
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
    					if (tag.equals("WeedSellPrice")) {
    						parser.next();
    						Log.e("XML", "WeedSellPrice = " + parser.getText());
    						// Formatted for display: a price of 12 becomes "$12 /oz".
    						strWeedSellPriceText = "$"+parser.getText()+" /oz";
    					}
    					if (tag.equals("PlantGroupName")) {
    						parser.next();
    						Log.e("XML", "PlantGroupName = " + parser.getText());
    						strPlantGroupText = parser.getText();
    					}
    					
    					break;
    				}
    				parserEvent = parser.next();
    			}
			    			
    			result = "Done..."; 
    			return result;
    		} catch (Exception e) {
    			// Every exception, whether from the network or from parsing, is reduced to one
    			// status string. onPostExecute checks for that string and shows a toast instead of
    			// filling the views.
    			Log.e("Net", "Failed in parsing XML",e);
    			return "Finished with failure.";
    		}

    	}

    	@Override
    	protected void onCancelled() {
    		Log.e("Net","Async task Cancelled");
    	}

    	@Override
    	protected void onPostExecute(String result) {
			// Must match the string returned from the catch block exactly; any other result means
			// the fields were parsed.
			if ("Finished with failure.".equals(result)) {
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
				return;
			}

			setSeedImage(strVarietyID);	
			updateSeedInfoText(strSeedNameText, strQuantityText, strDifficultyLevelText,
					strPotencyLevelText, strPlantGroupText, strWeedSellPriceText);

    	}

    	@Override
    	protected void onPreExecute() {}


    	@Override
    	protected void onProgressUpdate(String... values) {
    		super.onProgressUpdate(values);

    	}
    	
    }

    private void GetSeedInfo() {
    	
		String GetSeedInfoURLString = BuildGetSeedInfoURL();

		try {
			// new URL throws only for a malformed string; network failures surface later, inside
			// the task.
			new XMLSeedInfoLoader().execute(new URL(GetSeedInfoURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
		}

	}
	
	private String BuildGetSeedInfoURL() {

		String strNickname = mStateManager.getCurrentNickname();
		String strVarietyID = String.valueOf(mStateManager.getCurrentVarietyID());

		// Only the nickname is encoded, because the variety ID is an integer. For example,
		// nickname "green leaf" and variety 7 give ...?nickname=green%20leaf&varietyid=7.
		String URLBase = "http://www.game-service.example/infoservices/WS_GetSeedInfoByNicknameVariety.aspx?nickname=";
		URLBase = URLBase + Uri.encode(strNickname);
		URLBase = URLBase + "&varietyid="+strVarietyID;

		return URLBase;
	}

	
}
