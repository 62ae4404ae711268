/*
 * Shows a test screen with two buttons, and each one starts a background XML download from the
 * game web service. One download fetches a key for this device and stores it in shared
 * preferences. The other fetches a list of seed types and shows it in a ListView. Each download
 * runs in an AsyncTask inner class: doInBackground reads the XML with an XmlPullParser on a worker
 * thread, and the UI-thread callbacks write progress and a final status string into mStatus. The
 * views mStatus and seedlist are found in onCreate, so onCreate must run before any loader
 * callback uses them.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TestTemp extends Activity implements View.OnClickListener {
	/**
	 * Status line shared by all loaders. It is written only on the UI thread, in onPreExecute,
	 * onProgressUpdate and onPostExecute, and stays null until onCreate finds it.
	 */
	TextView mStatus=null;
	/**
	 * Receives the adapter that a seed-type loader builds, set in its onPostExecute.
	 */
	ListView seedlist=null;
	// Class constants defined below...
    public static final String PRESET_WFKEY = "WFKey";
    /**
     * The same file name is used by TopInfoBar, so both classes read and write one preferences
     * store.
     */
    public static final String PREFS_SETTING_NAME = "WeedFarmerPrefs";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every id looked up here and in onClick, because findViewById
        // returns null for a missing id and the next call on it would throw.
        setContentView(R.layout.testlayout);
    
        // Event Listener
        Button btnWeedStorage = (Button)findViewById(R.id.WeedStorageButton);
        // This activity is the listener for both buttons, and onClick tells them apart by view id.
        btnWeedStorage.setOnClickListener(this);
        
        Button btnSeedBank = (Button)findViewById(R.id.SeedBankButton);
        btnSeedBank.setOnClickListener(this);
        
		// TESTING ONLY: Temporarily show the ANDROID_ID in the TextView
		TextView txtTempText = (TextView)findViewById(R.id.temptext);
		// Reads the device's ANDROID_ID setting, the same value that BuildWFKeyURL sends as
		// phoneid.
		String Android_ID = Settings.System.getString(getContentResolver(), "android_id");
        txtTempText.setText(Android_ID);
        
        // TESTING ONLY: 
        mStatus = (TextView) this.findViewById(R.id.XMLText);
        seedlist = (ListView) this.findViewById(R.id.SeedTypeList);
    }


	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Any id not matched falls to default and does
		// nothing.
		switch(v.getId())
		{
			case R.id.StreetButton:
				// Closes this activity and returns to the one beneath it on the back stack.
				finish();
				break;
			case R.id.WeedStorageButton:
				// The built URL is also shown in WFKeyText before the request starts.
				String URLString = BuildWFKeyURL();
				
				// TEST-ONLY:
				TextView txtTempText = (TextView)findViewById(R.id.WFKeyText);
		        txtTempText.setText(URLString);
				try {
					// A new task is created on each click because an AsyncTask instance can be
					// executed only once. execute hands the URL to doInBackground on a worker
					// thread.
					XMLWFKeyLoader loader = new XMLWFKeyLoader();
					loader.execute(new URL[]{new URL(URLString)});
				} catch (MalformedURLException e) 
				{
					// new URL throws before the task starts, so only a toast appears and no loader
					// runs.
					Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
				}
				break;
				
            case R.id.SeedBankButton:
        		String SeedTypeURLString = BuildGetSeedTypesURL();
        		
            	try {
            		// A new loader per click starts with an empty row list, so the ListView shows
            		// only this download's rows.
            		XMLSeedTypeListLoader loaderlist = new XMLSeedTypeListLoader();
            		loaderlist.execute(new URL[]{new URL(SeedTypeURLString)});
            	} catch (MalformedURLException e)
            	{
            		Toast.makeText(getBaseContext(), "Failed to Load XML",
            			Toast.LENGTH_SHORT).show();
            	}
            	break;
            	
			default:
				break;
		}
	}

	/**
	 * Opens a GET connection that follows redirects and returns the body stream only on HTTP 200.
	 * Any other status returns null, so a caller must check for null before reading. Any exception
	 * during setup or connect is rethrown as an IOException with the text "Error connecting".
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException
	{
		InputStream in = null;
		int response = -1;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		// Rejects URLs whose scheme does not give an HttpURLConnection, such as file: URLs.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");
		try
		{
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response=httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK)
			{
				in = httpConn.getInputStream();
			}
		}
		catch (Exception ex)
		{
			throw new IOException("Error connecting");
		}
		
		return in;
	}
	/**
	 * Appends the phoneid and joincode query parameters to a base that already ends in '?'. The
	 * device id is concatenated as is, without URL encoding.
	 */
	private String BuildWFKeyURL()
	{
		String strReturnVal = "";
		
		String URLBase = "http://api.game-service.example/WS_GetNewWFKey.aspx?";
		String strPhoneIDQS = "phoneid=" + Settings.System.getString(getContentResolver(), "android_id");
		
		// For testing ONLY: Set the join code to some value other than ""
		String strJoinCodeQS = "&joincode=XYXYXYXY";

		strReturnVal = URLBase + strPhoneIDQS + strJoinCodeQS;
		
		return strReturnVal;
	}
	/**
	 * The seed type list takes no query parameters, so the URL is just the fixed base.
	 */
	private String BuildGetSeedTypesURL()
	{
		String strReturnVal = "";
		
		String URLBase = "http://api.game-service.example/WS_GetSeedTypeList.aspx";
		
		strReturnVal = URLBase;
		
		return strReturnVal;
	}
	
	///////////////////////////////
	// ASYNC BACK GROUND TASKS
	///////////////////////////////
	private class XMLWFKeyLoader extends AsyncTask<URL, String, String>
	{
		@Override
		protected void onCancelled()
		{
			// Runs instead of onPostExecute when the task is cancelled. It only logs, so mStatus
			// keeps the last progress text it showed.
			Log.e("Net", "Async task Cancelled");
		}
		@Override
		protected void onPostExecute(String result)
		{
			// Shows what doInBackground returned: "Done..." on success, or the failure text after
			// an exception.
			TestTemp.this.mStatus.setText(result);
			}
		@Override
		protected void onPreExecute()
		{
			TestTemp.this.mStatus.setText("About to load URL");
		}
		
		@Override
		protected String doInBackground(URL... params) {
			try 
			{
				// Only the first URL passed to execute is used.
				URL url = params[0];
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				// openStream sends the request here on the worker thread. A null encoding lets the
				// parser work the encoding out from the document itself.
				parser.setInput(url.openStream(), null);
				// publishProgress hands the text to onProgressUpdate, which runs on the UI thread.
				publishProgress("Parsing...");
				
				int parserEvent = parser.getEventType();
				// Steps through every parse event until END_DOCUMENT. Only START_TAG events are
				// inspected, and every other event just advances.
				while (parserEvent != XmlPullParser.END_DOCUMENT)
				{
					switch(parserEvent)
					{
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if (tag.equals("WFKey"))
							{
								// Moves from the start tag to the following event, expected to be
								// the element's text, which getText then returns.
								parser.next();
								// The key text is logged and then written to preferences through
								// WriteWFKeyPref, still on this worker thread.
								Log.e("XML", "WFKey = "+ parser.getText());
								// For TESTING ONLY ....
								WriteWFKeyPref(parser.getText());
							}
							// InviteCode is read only to log it, and its value is not stored.
							if (tag.compareTo("InviteCode")==0)
							{
								parser.next();
								Log.e("XML", "InviteCode = "+ parser.getText());
							}
							break;
					}
					parserEvent = parser.next();
				}
				// Reaching END_DOCUMENT without an exception counts as success, even if no WFKey
				// tag appeared.
				return "Done...";
			}
			catch (Exception e)
			{
				// Network, parser and preference errors all end up here. The exception is logged
				// and the failure string is returned.
				Log.e("Net", "Failed in parsing XML", e);
			}
			return "Finished with failure.";
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			// values[0] is the single string passed to publishProgress.
			TestTemp.this.mStatus.setText(values[0]);
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Builds the seed list with two keys, SeedTypeID and SeedTypeDesc, and no image column.
	 * Otherwise it parses the same way as XMLSeedTypeListLoader.
	 */
	private class XMLListLoaderOld extends AsyncTask<URL, String, String>
	{
	    /**
	     * One map per seed type is collected here for the adapter, while map holds the row still
	     * being filled.
	     */
	    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	    HashMap<String, String> map = new HashMap<String, String>();
	    /**
	     * Assigned only at the end of a successful doInBackground. If parsing throws it stays
	     * null, and onPostExecute then passes null to setAdapter.
	     */
	    SimpleAdapter seedadapter;
		// Which XML fields are have we gotten so far?
	    // 0 = none, 1 = ID, 2 = Description 
	    int mapfield = 0;

		@Override
		protected void onCancelled()
		{
			Log.e("Net", "Async task Cancelled");
		}
		@Override
		protected void onPostExecute(String result)
		{
			TestTemp.this.mStatus.setText(result);
			// Runs on the UI thread, so the adapter built on the worker thread is attached to the
			// ListView here.
			seedlist.setAdapter(seedadapter);
		}
		@Override
		protected void onPreExecute()
		{
			TestTemp.this.mStatus.setText("About to load URL");
		}
		
		@Override
		protected String doInBackground(URL... params) {

			try 
			{
				URL url = params[0];
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(url.openStream(), null);
				publishProgress("Parsing...");
				
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT)
				{
					switch(parserEvent)
					{
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if (tag.equals("SeedTypeID"))
							{
								parser.next();
								Log.e("XMLList", "SeedTypeID = "+ parser.getText());
								map.put("SeedTypeID", parser.getText());
								mapfield = 1;
							}
							if (tag.compareTo("SeedTypeDesc")==0)
							{
								parser.next();
								Log.e("XMLList", "SeedTypeDesc = "+ parser.getText());
								map.put("SeedTypeDesc", parser.getText());
								mapfield = 2;
							}
							break;
					}
					// Once the description is read, the record is complete
					if (mapfield==2)
					{
						// A new map is started after the row is stored, so later puts cannot
						// change rows already in mylist.
						mylist.add(map);
						map = new HashMap<String, String>();
						mapfield=0;
					}
					parserEvent = parser.next();
				}
				// The keys in from are bound, in order, to the view ids in the int array.
				String[] from = {"SeedTypeID","SeedTypeDesc"};
				seedadapter = new 
				SimpleAdapter(TestTemp.this,
					mylist,
					R.layout.seedtype_list_row,
					from,
					new int[] {R.id.SeedType_ID_Cell, R.id.SeedType_ID_Cell});

				return "Done...";
			}
			catch (Exception e)
			{
				Log.e("Net", "Failed in parsing XML", e);
			}
			return "Finished with failure.";
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			TestTemp.this.mStatus.setText(values[0]);
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Parses the same way as XMLListLoaderOld, but also stores a SeedImage entry that
	 * ImageSwitchBox derives from each SeedTypeID.
	 */
	private class XMLSeedTypeListLoader extends AsyncTask<URL, String, String>
	{
	    ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	    HashMap<String, String> map = new HashMap<String, String>();
	    SimpleAdapter seedadapter;
		// Which XML fields are have we gotten so far?
	    // 0 = none, 1 = ID, 2 = Description 
	    int mapfield = 0;
	    /**
	     * Holds the most recent drawable id string returned by ImageSwitchBox.
	     */
	    String strSeedImageResourceID = "";
	    


		@Override
		protected void onCancelled()
		{
			Log.e("Net", "Async task Cancelled");
		}
		@Override
		protected void onPostExecute(String result)
		{
			TestTemp.this.mStatus.setText(result);
			seedlist.setAdapter(seedadapter);
		}
		@Override
		protected void onPreExecute()
		{
			TestTemp.this.mStatus.setText("About to load URL");
		}
		
		@Override
		protected String doInBackground(URL... params) {

			try 
			{
				URL url = params[0];
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(url.openStream(), null);
				publishProgress("Parsing...");
				
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT)
				{
					switch(parserEvent)
					{
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if (tag.equals("SeedTypeID"))
							{
								parser.next();
								Log.e("XMLList", "SeedTypeID = "+ parser.getText());
								// The ID text becomes a drawable id string before it is stored.
								// SimpleAdapter treats a numeric string bound to an ImageView as
								// an image resource id.
								strSeedImageResourceID = ImageSwitchBox(parser.getText());
								map.put("SeedImage",strSeedImageResourceID);
								map.put("SeedTypeID", parser.getText());
								mapfield = 1;
							}
							if (tag.compareTo("SeedTypeDesc")==0)
							{
								parser.next();
								Log.e("XMLList", "SeedTypeDesc = "+ parser.getText());
								map.put("SeedTypeDesc", parser.getText());
								mapfield = 2;
							}
							break;
					}
					// Once the description is read, the record is complete
					if (mapfield==2)
					{
						// For example, <SeedTypeID>3</SeedTypeID> followed by
						// <SeedTypeDesc>x</SeedTypeDesc> fills SeedImage, SeedTypeID and
						// SeedTypeDesc. mapfield reaches 2 and the row is added. A row is stored
						// only once a description arrives.
						mylist.add(map);
						map = new HashMap<String, String>();
						mapfield=0;
					}
					parserEvent = parser.next();
				}
				// The three keys are bound, in order, to the image, ID and description views of
				// seedtype_list_row.
				String[] from = {"SeedImage","SeedTypeID","SeedTypeDesc"};
				seedadapter = new 
				SimpleAdapter(TestTemp.this,
					mylist,
					R.layout.seedtype_list_row,
					from,
					new int[] {R.id.SeedImage, R.id.SeedType_ID_Cell, R.id.SeedType_Desc_Cell});
				
					
				return "Done...";
			}
			catch (Exception e)
			{
				Log.e("Net", "Failed in parsing XML", e);
			}
			// Reached only after an exception. seedadapter then stays null.
			return "Finished with failure.";
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			TestTemp.this.mStatus.setText(values[0]);
			super.onProgressUpdate(values);
		}
		
		// Switch Box to assign proper images
		protected String ImageSwitchBox(String strImageID)
		{
			String strImageResourceID="";
			int intImageID = 0;
			
			// trim lets surrounding whitespace in the element text, such as a trailing newline,
			// still parse.
			intImageID = Integer.parseInt(strImageID.trim());
			switch(intImageID)
			{
				case 1:
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_01);
					break;
				case 2:
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_02);
					break;
				case 3: 
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_03);
					break;
				case 4:
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_04);
					break;
				case 5:
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_01);
					break;
				case 6:
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_02);
					break;
				case 7: 
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_03);
					break;
				case 8:
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_04);
					break;
				case 9: 
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_01);
					break;
				case 10:
					strImageResourceID = String.valueOf(R.drawable.cutout_seed_shape_02);
					break;
			}
			return strImageResourceID;
		}
	}
	
	// PRIVATE FUNCTIONS
	
	// Stores the received WFKey in the shared preferences
	private void WriteWFKeyPref(String strWFKey)
	{
		// MODE_PRIVATE keeps the file to this app. commit writes synchronously, and here it is
		// called from the loader's worker thread.
		SharedPreferences myPrefs = this.getSharedPreferences(PREFS_SETTING_NAME, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_WFKEY, strWFKey);
		prefsEditor.commit();
		
	}
}
