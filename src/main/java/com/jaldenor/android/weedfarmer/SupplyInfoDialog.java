/*
 * Shows the details of one supply item. onCreate sets the layout and starts XMLSupplyInfoLoader,
 * which requests the item's info as XML using the current nickname and supply ID from
 * StateManager. The loader parses the tags into its fields on a worker thread. onPostExecute then
 * passes them to setSupplyImage and updateSupplyInfoText, or shows a toast on failure. The OK
 * button clears the selected supply position in StateManager and returns RESULT_OK with a
 * "ReturnValue" extra of "0" to the caller.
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

public class SupplyInfoDialog extends Activity 
	implements View.OnClickListener
	{
	StateManager 	mStateManager;
	ImageSwitchBox  mImageSwitchBox = new ImageSwitchBox();

	
	/***********************************************************************
	 * onCreate()
	 * 
	 ***********************************************************************/
    
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Created before the load starts, because BuildGetsupplyInfoURL reads the nickname and
	    // supply ID from it.
	    mStateManager 	 = new StateManager(this);

		setContentView(R.layout.supply_info_dialog);
		Button btnOK 							= (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		GetsupplyInfo();
	}
    

	/***********************************************************************
	 * onClick()
	 * 
	 ***********************************************************************/
    
	@Override
	public void onClick(View v) {
		Intent returnIntent = new Intent();
		
        // Only btnOK is given this listener, so no other id reaches this switch.
        switch(v.getId()) {
        case R.id.btnOK:
        	// Stores -1 as the selected sell-supply position before the result is sent back and
        	// the activity closes.
        	mStateManager.setCurrentSellSupplylistSelectedPosNum(-1);
        	returnIntent.putExtra("ReturnValue",String.valueOf(0));
        	setResult(RESULT_OK,returnIntent);
        	finish();
            break;
        }
	}
	
	
	/***********************************************************************
	 * setSupplyImage - Set the image corresponding to the image ID
	 * 
	 ***********************************************************************/
	 
    private void setSupplyImage(String strImageID)
    {
		ImageView ivsupplyImage   = (ImageView) findViewById(R.id.SupplyImage);
    	// The image ID from the XML goes through ImageSwitchBox, and the returned string is parsed
    	// as a resource id. Text that isn't an integer throws NumberFormatException.
    	String strImageResourceID = mImageSwitchBox.ItemImageSwitchBox(strImageID);
    	ivsupplyImage.setBackgroundResource(Integer.parseInt(strImageResourceID));
    }

    /**
     * All eight arguments are strings and are matched by position, so callers must keep this
     * order. onPostExecute passes quantity second and unit price last.
     */
    private void updateSupplyInfoText(String strSupplyNameText, String strQuantityText, String strSupplyTypeNameText, String strSupplyCategoryText, String strModifierTypeText, String strStatModifiedText, String strModifierText, String strUnitPriceText)
    {
		TextView tvWorkingText = (TextView) findViewById(R.id.SupplyNameText);
		tvWorkingText.setText(strSupplyNameText);
		tvWorkingText = (TextView) findViewById(R.id.QuantityText);
		tvWorkingText.setText(strQuantityText);
		tvWorkingText = (TextView) findViewById(R.id.SupplyTypeNameText);
		tvWorkingText.setText(strSupplyTypeNameText);
		tvWorkingText = (TextView) findViewById(R.id.SupplyCategoryText);
		tvWorkingText.setText(strSupplyCategoryText);
		tvWorkingText = (TextView) findViewById(R.id.UnitPriceText);
		// Only the price is decorated: "12" becomes "$12 /item". Every other field is shown as
		// received.
		tvWorkingText.setText("$"+strUnitPriceText+" /item");
		tvWorkingText = (TextView) findViewById(R.id.ModifierTypeText);
		tvWorkingText.setText(strModifierTypeText);
		tvWorkingText = (TextView) findViewById(R.id.StatModifiedText);
		tvWorkingText.setText(strStatModifiedText);
		tvWorkingText = (TextView) findViewById(R.id.ModifierText);
		tvWorkingText.setText(strModifierText);
    }

	
	/***********************************************************************
	 * GetsupplyInfo()
	 * 
	 ***********************************************************************/
	 
	private void GetsupplyInfo()
	{
		String GetsupplyInfoURLString;

		GetsupplyInfoURLString = BuildGetsupplyInfoURL();
		try {
			new XMLSupplyInfoLoader().execute(new URL(GetsupplyInfoURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/***********************************************************************
	 * BuildGetsupplyInfoURL()
	 * 
	 ***********************************************************************/

	private String BuildGetsupplyInfoURL() {

		String strNickname;
		String strSupplyID;
		String URLBase;

		strNickname = mStateManager.getCurrentNickname();
		// The numeric supply ID is turned into text before encoding, for example 42 becomes "42".
		strSupplyID = String.valueOf(mStateManager.getCurrentSupplyID());

		URLBase = "http://www.app-backend.example/infoservices/WS_GetSupplyInfoByNicknameSupply.aspx?nickname=";
        URLBase = URLBase + encodeQueryValue(strNickname);
        URLBase = URLBase + "&supplyid=" + encodeQueryValue(strSupplyID);
		return URLBase;
	}

	/**
	 * Encodes one query value as UTF-8, so spaces become "+" and other symbols become %XX escapes.
	 * A null value is sent as "null".
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	
	/***********************************************************************
	 * AsyncTask that retrieves the current supply info for this supply ID
	 ***********************************************************************/

	private class XMLSupplyInfoLoader extends AsyncTask<URL, String, String> {

		/**
		 * Filled on the worker thread and read in onPostExecute. They stay null until the
		 * connection opens, because the defaults are only set after setInput.
		 */
		String	strSupplyID;
		String 	strSupplyName;
		String	strQuantity;
		String	strSupplyTypeName;
		String	strSupplyCategory;
		String	strModifierType;
		String	strStatModified;
		String	strModifier;
		String	strImageID;
		String	strUnitPrice;
		
		/***********************************************************************
		 * Run on the new thread
		 * @param: params - pass the URL to be parse by XmlPull
		 * returns - result, contains "done" or "fail"
		 ***********************************************************************/
		
		@Override
		protected String doInBackground(URL... params) {

			try {
				URL url = params[0];

				XmlPullParserFactory mParserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser 	mParser = mParserCreator.newPullParser();
				mParser.setInput(url.openStream(), null);

				publishProgress("Parsing...");

				// Defaults shown for any tag missing from the reply. For example, with no BuyPrice
				// tag the price stays "0".
				strSupplyID		 = "0";
				strSupplyName    = "NONE";
				strQuantity		 = "0";
				strSupplyTypeName= "0";
				strSupplyCategory= "0";
				strModifierType	 = "0";
				strStatModified  = "0";
				strModifier	     = "0";
				strImageID		 = "0";
				strUnitPrice     = "0";
				
				int eventType = mParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							String tag = mParser.getName();
							// The checks are separate ifs, but a tag name can match only one of
							// them. A repeated tag overwrites the earlier value, and each next()
							// moves onto the element's text.
							if (tag.equals("SupplyID")) {
								mParser.next();
								Log.e("XML", "SupplyID = " + mParser.getText());
								strSupplyID = mParser.getText();
							}
							if (tag.equals("SupplyName")) {
								mParser.next();
								Log.e("XML", "SupplyName = " + mParser.getText());
								strSupplyName = mParser.getText();
							}
							if (tag.equals("SupplyTypeName")) {
								mParser.next();
								Log.e("XML", "SupplyTypeName = " + mParser.getText());
								strSupplyTypeName = mParser.getText();
							}
							if (tag.equals("SupplyTypeCategory")) {
								mParser.next();
								Log.e("XML", "SupplyTypeCategory = " + mParser.getText());
								strSupplyCategory = mParser.getText();
							}
							if (tag.equals("ModifierTypeName")) {
								mParser.next();
								Log.e("XML", "ModifierTypeName = " + mParser.getText());
								strModifierType = mParser.getText();
							}
							if (tag.equals("StatModified")) {
								mParser.next();
								Log.e("XML", "StatModified = " + mParser.getText());
								strStatModified = mParser.getText();
							}
							if (tag.equals("Modifier")) {
								mParser.next();
								Log.e("XML", "Modifier = " + mParser.getText());
								strModifier = mParser.getText();
							}
							if (tag.equals("ImageID")) {
								mParser.next();
								Log.e("XML", "ImageID = " + mParser.getText());
								strImageID = mParser.getText();
							}
							if (tag.equals("BuyPrice")) {
								mParser.next();
								Log.e("XML", "BuyPrice = " + mParser.getText());
								strUnitPrice = mParser.getText();
							}
							// Amount fills the quantity field.
							if (tag.equals("Amount")) {
								mParser.next();
								Log.e("XML", "ImageID = " + mParser.getText());
								strQuantity = mParser.getText();
							}
							break;
					}
					eventType = mParser.next();
				}
			} catch (Exception e) {
				// Network and parse errors end here, possibly with the fields half filled. The
				// failure text returned is what onPostExecute checks for.
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure.";
			}
			return "Done...";
		}

		/***********************************************************************
		 * Call back to indicate the background task has finished
		 * Show the retrieved supply info
		 ***********************************************************************/
		
		@Override
		protected void onPostExecute(String result) {
			// This string must match doInBackground's failure return exactly. On a match nothing
			// is displayed, so null or partial fields never reach the views.
			if ("Finished with failure.".equals(result)) {
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
				return;
			}
			setSupplyImage(strImageID);
	    	updateSupplyInfoText(strSupplyName, strQuantity, strSupplyTypeName, strSupplyCategory, strModifierType, strStatModified, strModifier, strUnitPrice);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Receives the "Parsing..." text from doInBackground but shows nothing.
			super.onProgressUpdate(values);
        }

		@Override
		protected void onCancelled() {
			Log.e("Net","Async task Cancelled");
		}
	}

}
