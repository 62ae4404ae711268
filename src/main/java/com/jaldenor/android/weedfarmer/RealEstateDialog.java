/*
 * Shows one property's details and lets the player buy it through a remote XML web service. On
 * creation it builds an info URL from the current location ID and runs XMLPropertyInfoLoader. The
 * loader downloads and pulls out fields on a background thread, then fills the post-it image and
 * text views on the UI thread. The BUY button sends a purchase request through the same loader, so
 * its reply is displayed the same way, except that a ReturnCode of NODATA closes the dialog.
 * Cancel closes it with a fixed result extra.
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

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RealEstateDialog extends Activity implements View.OnClickListener {
	
	/**
	 * Created in onCreate before any URL is built; both URL builders read the location ID through
	 * it, and the buy URL also reads the nickname and key.
	 */
	StateManager mStateManager;
    ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
    
    private int UnitPrice = 0;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
             
        // Must come before GetPropertyInfo below, whose URL builder dereferences this field.
        mStateManager = new StateManager(this);
		        
        setContentView(R.layout.realestate_dialog);
        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);        
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        
        btnOK.setText("BUY");
        setTitle("BUY PROPERTY");
        
        // Starts the asynchronous load; the views keep their layout contents until onPostExecute
        // fills them.
        GetPropertyInfo();
        
    }

    private void ProcessOKClick() {
    	// The purchase reply is parsed by the same loader as the info request, so a reply carrying
    	// property fields refreshes the dialog and one with ReturnCode NODATA closes it.
    	BuyLocation();
    }
	
    public void onClick(View v) {
		// Handles all button clicks
		switch (v.getId()) {
		
		case R.id.btnOK:
			ProcessOKClick();
			break;
			
		case R.id.btnCancel:
			exitDialog();
			break;
						
		default: 
			// Clicks from views other than the two buttons are ignored.
			return;
		}
			    	
    }
    
    private void exitDialog() {
		Intent returnIntent = new Intent();    
        // Always returns 0
		returnIntent.putExtra("ReturnValue", String.valueOf(0));
		// RESULT_OK is sent for a cancel as well; the result only reaches a caller that used
		// startActivityForResult, and RealestateMain opens this activity with plain startActivity.
		setResult(RESULT_OK, returnIntent);
		finish();
    }


	private void BuyLocation() {
		String BuyLocationURLString = BuildBuyLocationURL();
		
		try {
			// Only a malformed URL is caught here, before any task runs; network and parse
			// failures are reported later by onPostExecute.
			new XMLPropertyInfoLoader().execute(new URL[] {new URL(BuyLocationURLString)});
		} catch (MalformedURLException e1) {			
			Toast.makeText(getBaseContext(),"Failed to Load XML",Toast.LENGTH_SHORT).show();
		}				
	}
	
	/**
	 * Parameters go in the order wfkey, nickname, locationid, each URL-encoded; for example
	 * location 2 ends the URL with &locationid=2.
	 */
	private String BuildBuyLocationURL() {
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strLocationID = String.valueOf(mStateManager.getCurrentLocationID());
		
		String URLBase = "http://www.game-server.example/merchantservices/WS_BuyRealEstateByNickname.aspx?wfkey=";
				
		URLBase = URLBase + encodeQueryValue(strWFKey);

		URLBase = URLBase + "&nickname=" + encodeQueryValue(strNickname);
		
		URLBase = URLBase + "&locationid=" + encodeQueryValue(strLocationID);
		
		return URLBase;
	}

	/**
	 * String.valueOf turns a null into the text "null", so a missing value is sent as that word
	 * instead of throwing. Spaces become '+' and non-ASCII characters become UTF-8 percent
	 * escapes. UTF-8 is supported on every Java platform, so the fallback to raw text does not run
	 * in practice.
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Location IDs 1 to 4 pick a post-it drawable that matches the buttons in RealestateMain (1 is
	 * property 413, 2 is 317, 3 is 302, 4 is 420). Any other number, including the loader's
	 * default "0", leaves the spacer.
	 */
	private void setPostItImage(String strLocationID) {
		
		ImageView ivPostItImage = (ImageView)findViewById(R.id.PostItImage);
		
		int intBackgroundResource = R.drawable.spacer;
		
		// Precondition: the string must be a decimal integer, otherwise parseInt throws
		// NumberFormatException.
		int intLocationID = Integer.parseInt(strLocationID);
		
		switch (intLocationID) {
		case 1: {
			intBackgroundResource = R.drawable.postit_413;
			break;
		}
		case 2: {
			intBackgroundResource = R.drawable.postit_317;
			break;
		}
		case 3: {
			intBackgroundResource = R.drawable.postit_302;
			break;
		}
		case 4: {
			intBackgroundResource = R.drawable.postit_420;
			break;
		}
		}
		
		ivPostItImage.setBackgroundResource(intBackgroundResource);

	}
		
	
	
/**
 * Each instance runs once. doInBackground writes the fields, and onPostExecute reads them
 * afterwards on the UI thread, because AsyncTask orders these two steps.
 */
private class XMLPropertyInfoLoader extends AsyncTask<URL, String, String> {
	String strLocationID;
	String strPropertyName;
	String strPropertyDescription;
	String strUsageNote;
	String strNumPlots;
	String strMaxPlants;
	String strMaxTrays;
	String strPurchasePrice;
	/**
	 * Stays VOID unless the response contains a ReturnCode element; only the value NODATA is acted
	 * on.
	 */
	String strReturnCode = "VOID";
	
	   @Override
	   protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	   protected String doInBackground(URL... params) {
		 	 
		 	// Only the first URL passed to execute is used.
		 	URL url = (URL)params[0];
	        XmlPullParserFactory parserCreator;
	        
			try {
				parserCreator = XmlPullParserFactory.newInstance();		
				XmlPullParser parser;
				
				parser = parserCreator.newPullParser();
			
			InputStream stream;
			
			stream = url.openStream();
			
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(stream, null);
                        
            publishProgress("Parsing...");
		 	
            // Defaults are reset before parsing so that absent elements still give displayable
            // values; for example, a reply with only PropertyName shows 1 plot, 2 trays and $0.
            strLocationID = "0";
            strPropertyName = "NONE";
            strPropertyDescription = "NONE";
            strUsageNote = "NONE";
            strNumPlots = "1";
            strMaxPlants = "4";
            strMaxTrays = "2";
            strPurchasePrice = "0";
            
            int parserEvent = parser.getEventType();

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                	            		
                	case XmlPullParser.START_TAG:
                		
                		String tag = parser.getName();
                		
                		// Check which Tag we have
                		if (tag.equals("LocationID")) {
                			// next() moves to the element's text event and getText returns its
                			// content. If an element repeats, the last value wins. For an empty
                			// element the next event is its end tag, and getText returns null.
                			parser.next();
                			    Log.e("XML", "LocationID = " + parser.getText());
                			    strLocationID = parser.getText();
                		}	
                		if (tag.equals("PropertyName")) {
                			parser.next();
                			    Log.e("XML", "PropertyName = " + parser.getText());
                			    strPropertyName = parser.getText();
                		}
                		if (tag.equals("PropertyDescription")) {
                			parser.next();
                			    Log.e("XML", "PropertyDescription = " + parser.getText());
                			    strPropertyDescription = parser.getText();
                		}
                		if (tag.equals("UsageNote")) {
                			parser.next();
                			    Log.e("XML", "UsageNote = " + parser.getText());
                			    strUsageNote = parser.getText();
                		}
                		if (tag.equals("NumPlots")) {
                			parser.next();
                			    Log.e("XML", "NumPlots = " + parser.getText());
                			    strNumPlots = parser.getText();
                		}
                		if (tag.equals("MaxPlants")) {
                			parser.next();
                			    Log.e("XML", "MaxPlants = " + parser.getText());
                			    strMaxPlants = parser.getText();
                		}
                		if (tag.equals("MaxTrays")) {
                			parser.next();
                			    Log.e("XML", "MaxTrays = " + parser.getText());
                			    strMaxTrays = parser.getText();
                		}
                		if (tag.equals("PurchasePrice")) {
                			parser.next();
                			    Log.e("XML", "PurchasePrice = " + parser.getText());
                			    strPurchasePrice = parser.getText();
                		}
                		if (tag.equals("ReturnCode")) {
                			parser.next();
                			     Log.e("XMLList", "ReturnCode = " + parser.getText());
                			     strReturnCode  = parser.getText();
                		}
	                    break;
	               	
                	default: 
	                    break;
                }
                // Retrieve the next tag
                parserEvent = parser.next();
            }
            // Return when the file is fully traversed
            return "Done...";

        } catch(Exception e) {
            // Any exception from opening the stream, creating the parser or parsing ends here; the
            // returned string is the signal onPostExecute tests for.
            Log.e("Net", "Failed in parsing XML", e);
            // Must match the literal compared in onPostExecute exactly; changing only one of the
            // two stops the failure toast from showing.
            return "Finished with failure.";
        }
	}

	protected void onPostExecute(final String result) {
		if ("Finished with failure.".equals(result)) {
			Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			return;
		}
		// NODATA closes the dialog via exitDialog; any other code, including the default VOID,
		// shows the parsed fields.
		if (strReturnCode.compareTo("NODATA") == 0) {
			exitDialog();
		} else {
			
			setPostItImage(strLocationID);
			updatePropertyInfoText(strPropertyName, strPropertyDescription, strUsageNote, strNumPlots, strMaxPlants, strMaxTrays, strPurchasePrice);
		}
		
    }

	protected void onPreExecute() {
	}
	protected void onCancelled() {
	      Log.e("Net", "Async task Cancelled");
	  }
} 



	/**
	 * Looks up each text view by ID and sets its text; the price gets a "$" prefix, so "250"
	 * displays as $250.
	 */
	private void updatePropertyInfoText(String strPropertyName, String strPropertyDescription, String strUsageNote, String strNumPlots, String strMaxPlants, String strMaxTrays, String strPurchasePrice) {
		
		TextView tvWorkingText; 

		tvWorkingText = (TextView)findViewById(R.id.PropertyNameText);
		tvWorkingText.setText(strPropertyName);
		
		tvWorkingText = (TextView)findViewById(R.id.DescriptionText);
		tvWorkingText.setText(strPropertyDescription);
		
		tvWorkingText = (TextView)findViewById(R.id.AvailableNoteText);
		tvWorkingText.setText(strUsageNote);
		
		tvWorkingText = (TextView)findViewById(R.id.NumPlantsText);
		tvWorkingText.setText(strNumPlots);
		
		tvWorkingText = (TextView)findViewById(R.id.MaxNumTraysText);
		tvWorkingText.setText(strMaxTrays);
		
		tvWorkingText = (TextView)findViewById(R.id.UnitPriceText);
		tvWorkingText.setText("$"+strPurchasePrice);

	}
	
	private void GetPropertyInfo() {
		String GetPropertyInfoURLString = BuildGetPropertyInfoURL();
		
		try {
			// Same pattern as BuyLocation: the URL is checked here, and results and failures are
			// handled in the loader's onPostExecute.
			new XMLPropertyInfoLoader().execute(new URL[] {new URL(GetPropertyInfoURLString)});
		} catch (MalformedURLException e1) {			
			Toast.makeText(getBaseContext(),"Failed to Load XML",Toast.LENGTH_SHORT).show();
		}			
	}

	/**
	 * The ID comes from an int, so it is appended without encoding; location 3 ends the URL with
	 * locationid=3.
	 */
	private String BuildGetPropertyInfoURL() {
		String strLocationID = String.valueOf(mStateManager.getCurrentLocationID());
		String URLBase = "http://www.game-server.example/infoservices/WS_GetPropertyInfoByLocation.aspx?locationid=";
				
		URLBase = URLBase + strLocationID;
				
		return URLBase;
	}

}
