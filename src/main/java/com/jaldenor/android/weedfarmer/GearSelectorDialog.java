/*
 * Lets the player pick a supply for one gear slot from a list fetched over the network. onCreate
 * resets the selector's state in StateManager, titles the screen from the current gizmo position,
 * and starts an AsyncTask that downloads and parses an XML supply list for the current nickname
 * and gear type. The task builds a GearSelectorAdapter off the UI thread and attaches it in
 * onPostExecute, where row taps are forwarded to the adapter; the adapter finishes the activity
 * with the chosen SupplyID, while the cancel button finishes with "0".
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GearSelectorDialog extends Activity implements OnClickListener {
	
	String mGearPosition = "";
	
	ListView gearSelectorList = null;
	
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	
	StateManager mStateManager;
	
	Activity mActivity = this;
	
	static final int GEAR_SELECTOR_DIALOG_REQUEST = 99077;
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mStateManager = new StateManager(this);
        
        setContentView(R.layout.gearselectordialog);	
        
        // These resets must happen before the list loads: a position of -1 matches no row, so the
        // adapter treats the first tap as a selection rather than a confirmation, and 0 means
        // nothing chosen.
        mStateManager.setCurrentGearSelectorSelectPosNum(-1);
        mStateManager.setCurrentGearSelectorSupplyID(0);

        gearSelectorList = (ListView) findViewById(R.id.GearInventoryList);
        
        // Capture our button from layout
        Button btnGearSelectorCancel = (Button)findViewById(R.id.btnGearSelectorCancel);
        // Capture OnClickListener
        btnGearSelectorCancel.setOnClickListener(this);	
        
        setDialogTitle();
        
        SynchGearList();     


    }
    
    private void setDialogTitle()
    {    	

    	
    	// Any position other than the six listed keeps the activity's default title.
    	mGearPosition = mStateManager.getCurrentGizmoPlotPosition();
    	
    	if  ("GIZMO_ONE".equals(mGearPosition))
    	{
    		this.setTitle("Gear Selector - Gizmo One");
    	}
    	else if  ("GIZMO_TWO".equals(mGearPosition))
    	{
    		this.setTitle("Gear Selector - Gizmo Two");
    	}
    	else if  ("GIZMO_THREE".equals(mGearPosition))
    	{
    		this.setTitle("Gear Selector - Gizmo Three");
    	}
    	else if  ("GIZMO_LIGHT".equals(mGearPosition))
    	{
    		this.setTitle("Gear Selector - Plot Light");
    	}
    	else if  ("GIZMO_PUMP".equals(mGearPosition))
    	{
    		this.setTitle("Gear Selector - Plot Pump");
    	}
    	else if  ("GIZMO_RESERVOIR".equals(mGearPosition))
    	{
    		this.setTitle("Gear Selector - Plot Reservoir");
    	} 	
    	
    	
    	
    }	
    

	//Click Event Handler
	public void onClick(View v) {
		
       	Intent returnIntent = new Intent();
		
		switch (v.getId()) {
		case R.id.btnGearSelectorCancel:		
		
		    	//need to send back one item
		    		returnIntent.putExtra("SupplyID", "0");
		    		mStateManager.setCurrentGearSelectorSupplyID(0);
		    		setResult(RESULT_OK, returnIntent);                
		    	finish();	

			break;
	
		}
	}   
    
	
    private void SynchGearList()
    {
		String GearSelectorURLString = BuildGearSelectorURL();
    	
	    try {
	    	// Opening the URL stream is network I/O, so it runs in the background task; only a
	    	// malformed URL is caught here, and later failures are handled inside the task.
	    	new XMLGearSelectorListLoader().execute(new URL[] { new URL(GearSelectorURLString) });
	    	
	    }
	    catch (MalformedURLException e) {
	    		Toast.makeText(getBaseContext(), "Failed to Load XML",
	    		 Toast.LENGTH_SHORT).show();
	    	}    	

    }
    
    private String BuildGearSelectorURL()
    {
    	
    	String strNickname = mStateManager.getCurrentNickname();
    	String strGearSupplyType = mStateManager.getCurrentGearSupplyType();
    	
	    // The base already ends in "?" and each parameter is appended with a leading "&", so the
	    // query reads "?&nickname=...&geartype=...".
	    String URLBase = "http://www.gamehost.example/profileservices/WS_GetGearByTypeNickname.aspx?";
	   
	    //add nickname
	    URLBase  = URLBase  + "&nickname=" + encodeParam(strNickname);	
	    
	    //add gear type
	    URLBase  = URLBase  + "&geartype=" + encodeParam(strGearSupplyType);	    
 
	    return(URLBase);

    }	

    // URL-encodes a query value; null stays the literal "null"
    private static String encodeParam(String value)
    {
    	// A null value becomes the literal text "null" in the query rather than an empty
    	// parameter.
    	if (value == null)
    	{
    		return "null";
    	}
    	try {
    		// Example: "plot light" encodes as "plot+light". Every Java platform must support
    		// UTF-8, so the raw-value fallback is not expected to run.
    		return URLEncoder.encode(value, "UTF-8");
    	}
    	catch (UnsupportedEncodingException e) {
    		return value;
    	}
    }
     
    
private class XMLGearSelectorListLoader extends AsyncTask <URL, String, String>{

	/**
	 * Finished rows collect in mylist while map gathers the fields of the row being read; mapfield
	 * records which field was stored last.
	 */
	ArrayList< HashMap<String, String> > mylist = new ArrayList< HashMap<String, String> >();				
	HashMap<String, String> map = new HashMap<String, String>();

	int mapfield = 0;

	
	String strItemImageResourceID = "";
	
	GearSelectorAdapter gearsupplyitemadapter;
	
	protected void onPreExecute()
	{
	}
	
	protected String doInBackground(URL... params) {
		try {
			
				URL url = params[0];

				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();

				parser.setInput(url.openStream(), null);
					
	
				publishProgress("Parsing...");
			    int parserEvent = parser.getEventType();

			    // Parse the XML returned on the network
				
			    while (parserEvent != XmlPullParser.END_DOCUMENT) {
			        switch (parserEvent) {
			        case XmlPullParser.START_TAG:					
			
		        	// A start tag falls through to the END_TAG break, and every other event type
		        	// just advances the parser.
		        	String tag = parser.getName();
		        	

		        	
		        	if (tag.equals("SupplyID")) {
						parser.next();
						Log.e("XMLList", "SupplyID = " + parser.getText());
						map.put("SupplyID", parser.getText());
						mapfield = 1;
						
					}		        	
					
					if (tag.equals("SupplyName")) {
						parser.next();
						Log.e("XMLList", "SupplyName = " + parser.getText());
						map.put("SupplyName", parser.getText());
						mapfield = 2;
					}

					if (tag.equals("BuyPrice")) {
						parser.next();
						Log.e("XMLList", "BuyPrice = " + parser.getText());
						map.put("BuyPrice", parser.getText());
						mapfield = 3;
					}

					if (tag.equals("Amount")) {
						parser.next();
						Log.e("XMLList", "Amount = " + parser.getText());
						map.put("Amount", parser.getText());
						mapfield = 4;
					}
					
					if (tag.equals("SupplyTypeCategory")) {
						parser.next();
						Log.e("XMLList", "SupplyTypeCategory = " + parser.getText());
						map.put("SupplyTypeCategory", parser.getText());
						map.put("Available", "UNLIMITED");
						mapfield = 5;
					}
					
					if (tag.equals("ImageID")) {
						parser.next();
						Log.e("XMLList", "ImageID = " + parser.getText());
						// The XML image ID is turned into the drawable resource ID string that the
						// adapter later parses as an int.
						strItemImageResourceID = mImageSwitchBox.ItemImageSwitchBox(parser.getText());
						
						map.put("ItemImage", strItemImageResourceID);
						mapfield = 6;
					}
					
																		
			        	
			        case XmlPullParser.END_TAG:
			         break;
			        	
			        }
			        
					// ImageID closes a record: only after it is read is the row added and a fresh
					// map started. Example: SupplyID, SupplyName, BuyPrice, Amount,
					// SupplyTypeCategory, ImageID yields one row; a field arriving after ImageID
					// lands in the next row, and a repeated tag overwrites the earlier value.
					if (mapfield == 6) {
						mylist.add(map);
						map = new HashMap<String, String>();
						mapfield = 0;
					}


					parserEvent = parser.next();					
			        
			    }

			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
				// Any network or parse error stops the loop, is logged, and ends the task with
				// this failure message.
				return("Finished with failure.");
			}	
		
		
	
    // These keys pair one-to-one with the layout IDs below and with the index order
    // GearSelectorAdapter reads them in.
    String[] fieldData = { "ItemImage", "SupplyName", "SupplyTypeCategory", "BuyPrice", "Amount" };
	
    gearsupplyitemadapter = new GearSelectorAdapter(mActivity, GearSelectorDialog.this, mylist, R.layout.supplyinventory_row, fieldData,
			new int[] { R.id.ItemImage, R.id.Supply_Name_Cell, R.id.Supply_Type_Category_Cell, R.id.Price_Amount_Cell, R.id.Available_Amount_Cell });
	
	
	
	
	return "Done...";

	}

	protected void onProgressUpdate(String... text) {
		super.onProgressUpdate(text);
	}
	   
	protected void onPostExecute(String result) {

   
		// Runs on the UI thread, so the list view can be touched here; the click listener only
		// forwards the position, leaving the tap logic to the adapter.
		gearSelectorList.setAdapter(gearsupplyitemadapter);	
		
		gearSelectorList.setOnItemClickListener(new OnItemClickListener() 
		{
			 public void onItemClick(AdapterView<?> parent, View view, 	int position, long id) 
			 {
			       
				 gearsupplyitemadapter.setSelectedPosition(position);
				 
			        


			 }

		});
    
}

	protected void onCancelled()
	{
		Log.e("Net", "Async task Cancelled");
	}
	
}	
}
