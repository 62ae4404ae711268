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

public class SproutSeedlingDetailDialog extends Activity implements View.OnClickListener {

	//
	// Global class variables
	//
	
    StateManager mStateManager;
    ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
    
	String mDialogType = "NONE";
	
	//
	// Called when the activity is first created. This is where you should do all of your normal static 
	// set up such as create views, bind data to lists, and so on. When the activity starts, this method 
	// is called and passed a null value for the Bundle object.
	// 
	// Always followed by onStart
	// 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);


	    mStateManager = new StateManager(this);
	    
	    // Set the state of the dialog function 
	    mDialogType = mStateManager.getCurrentSproutSeedlingDialogType();
	    
	    if ("SPROUT".equals(mDialogType))
	    	setTitle("Sprout Info");
	    else if ("SEEDLING".equals(mDialogType))
	    	setTitle("Seedling Info");
	    
	    setContentView(R.layout.sproutseedling_detail_dialog);
	    
	    // Setup button listeners
	    Button btnOK = (Button) findViewById(R.id.btnOK);
	    btnOK.setOnClickListener(this);
	    
	    Button btnTrash = (Button) findViewById(R.id.btnTrash);
	    btnTrash.setOnClickListener(this);
	   
	    // Get data associated with currently selected item
	    GetSproutSeedlingInfo();
	    
	}
	
	
	@Override
	public void onClick(View v) {
		// Handle button presses here

		switch(v.getId())
		{
		case R.id.btnTrash:	// A button was pressed - Let's see which
			TrashSproutSeedling();	// Trash sprout or seedling
			break;
		case R.id.btnOK:	// OK, close dialog and return
			exitDialog();
			break;
		}		
	}

	private void exitDialog()
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("ReturnValue",String.valueOf(0));
		setResult(RESULT_OK,returnIntent);
		this.finish();	// Exit the dialog

	}
	
	
	/**	
	 * Grabs required sprout or seedling info and updates activity display
	 */
	private void GetSproutSeedlingInfo()
	{
		// Build the URL
		String GetSproutSeedlingURLString = BuildGetSproutSeedlingURL();
		
		// Setup and execute async task for the info webservice 
		try {
			new XMLPlantDetailLoader().execute(new URL(GetSproutSeedlingURLString)); 
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
		
	}
		
	
	/** 
	 * Builds URL to request sprout or seedling info from the web service
	 * 
	 * @return String URL 
	 */
	private String BuildGetSproutSeedlingURL()
	{

		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strURLFragment = "WS_GetSproutInfoByTrayCell.aspx"; // Default to Sprout info
		String strTrayNum = "0";	// Tray number to get seed info from
		String strCellNum = "0"; // Cell number within tray - to get seed info from	
		
		// Determine service call based on whether we are requesting sprout or seedling info...
		if ("SPROUT".equals(mDialogType))
		{
		
			// Generate a URL to call a web service to get sprout detail info		
			strURLFragment = "WS_GetSproutInfoByTrayCell.aspx";
			strTrayNum = String.valueOf(mStateManager.getCurrentSproutTrayNum());	// Tray number to get seed info from
			strCellNum = String.valueOf(mStateManager.getCurrentSproutSlotNum());
		
		}
		else if ("SEEDLING".equals(mDialogType))
		{

			// Generate a URL to call a web service to get seedling detail info		
			strURLFragment = "WS_GetSeedlingInfoByTrayCell.aspx";
			strTrayNum = String.valueOf(mStateManager.getCurrentSeedlingTrayNum());	// Tray number to get seed info from
			strCellNum = String.valueOf(mStateManager.getCurrentSeedlingCellNum());
			
		}
		
		
		String URLBase = "http://www.plantgame.example/infoservices/" + strURLFragment + "?wfkey=";

		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		URLBase = URLBase + "&cellnum=" + strCellNum;

	
		return URLBase;
	}
	
	
	/**	
	 * Trashes the sprout or seedling in the selected cell and updates activity display
	 */
	private void TrashSproutSeedling()
	{
		// Build the URL
		String GetTrashSproutSeedlingURLString = BuildTrashSproutSeedlingURL();
		
		// Setup and execute async task for the trash webservice 
		try {
			new XMLPlantDetailLoader().execute(new URL(GetTrashSproutSeedlingURLString)); 
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
		
	}
		
	
	/** 
	 * Builds URL to request trashing the sprout or seedling in the selected cell
	 * 
	 * @return String URL 
	 */
	private String BuildTrashSproutSeedlingURL()
	{

		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = "0";	// Tray number of the cell to trash
		String strCellNum = "0"; // Cell number within tray to trash	
		String strURLFragment = "WS_TrashSprout.aspx"; // Default to sprout tray

		// Determine service call based on whether we are trashing a sprout or a seedling...
		if ("SPROUT".equals(mDialogType))
		{
			strURLFragment = "WS_TrashSprout.aspx";
			strTrayNum = String.valueOf(mStateManager.getCurrentSproutTrayNum());
			strCellNum = String.valueOf(mStateManager.getCurrentSproutSlotNum());
	
		} 
		else if ("SEEDLING".equals(mDialogType))
		{
			strURLFragment = "WS_TrashSeedling.aspx";
			strTrayNum = String.valueOf(mStateManager.getCurrentSeedlingTrayNum());
			strCellNum = String.valueOf(mStateManager.getCurrentSeedlingCellNum());
			
		}
				
		// Generate a URL to call a web service to trash this cell
		String URLBase = "http://www.plantgame.example/plantingservices/" + strURLFragment + "?wfkey=";
		URLBase = URLBase + strWFKey;
		URLBase = URLBase + "&nickname=" + Uri.encode(strNickname);
		URLBase = URLBase + "&traynum=" + strTrayNum;
		URLBase = URLBase + "&cellnum=" + strCellNum;

		return URLBase;
	}

	
	/**	
	 * Updates ImageView and TextView in activity with the info supplied
	 */
	private void UpdateInfoDisplays(String strVarietyID, String strVarietyName, String strPlantGroupName, String strDifficultyLevel, 
					String strPercentComplete, String strPotencyLevel, String strYieldOunces, String strWeedSellPrice,
					String strHydrationFactor, String strLightFactor)
	{


		// Look up the image resource for this variety
		ImageView ivSproutSeedlingImage = (ImageView) findViewById(R.id.SproutSeedlingImage);
		String strImageResourceID = mImageSwitchBox.SeedImageSwitchBox(strVarietyID);
		ivSproutSeedlingImage.setBackgroundResource(Integer.parseInt(strImageResourceID));

		// Variety Name field
		TextView tvVarietyName = (TextView) findViewById(R.id.VarietyNameText);
		tvVarietyName.setText(strVarietyName);
		
		// Plant Group field
		TextView tvPlantGroup = (TextView) findViewById(R.id.PlantGroupText);
		tvPlantGroup.setText(strPlantGroupName);
		
		// Difficulty Level
		TextView tvDifficultyLevel = (TextView) findViewById(R.id.DifficultyLevelText);
		tvDifficultyLevel.setText(strDifficultyLevel);

		// Percent Complete
		TextView tvPercentComplete = (TextView) findViewById(R.id.PercentCompleteText);
		tvPercentComplete.setText(strPercentComplete);

		// Potency Level
		TextView tvPotencyLevel = (TextView) findViewById(R.id.PotencyLevelText);
		tvPotencyLevel.setText(strPotencyLevel);

		// Yield
		TextView tvYield = (TextView) findViewById(R.id.YieldText);
		tvYield.setText(strYieldOunces);
		
		// Weed Sell Price
		TextView tvWeedSellPrice = (TextView) findViewById(R.id.WeedSellPriceText);
		tvWeedSellPrice.setText(strWeedSellPrice);

		// Light / Water Used
		String tempText = strLightFactor + " / " + strHydrationFactor;
		TextView tvLightWaterUsed = (TextView) findViewById(R.id.LightWaterUsedText);
		tvLightWaterUsed.setText(tempText);
		
	}
	
	
	private class XMLPlantDetailLoader extends AsyncTask<URL, String, String> {
		
	    int mapfield = 0; // Int representing current XML field being read
	    String strVarietyID = "";
	    String strVarietyName = "";
	    String strPlantGroupName = "";
	    String strTotalGrowDays = "";
	    String strDifficultyLevel = "";
	    String strYieldOunces = "";
	    String strPotencyLevel = "";
	    String strWeedSellPrice = "";
	    String strHydrationFactor = "";
	    String strLightFactor = "";
	    String strPercentComplete = "";
	    String strStageNum = "";
	    String strReturnCode = "VOID";
	    
		@Override
	    protected String doInBackground(URL... params) {
	        
		  String strResult = ""; // Create string for function result variable
		  
	      try {

	        URL url = params[0];
	        XmlPullParserFactory parserCreator = XmlPullParserFactory
	                .newInstance();
	        XmlPullParser parser = parserCreator.newPullParser();

	        parser.setInput(url.openStream(), null);
	        
	        int parserEvent = parser.getEventType();

	        publishProgress("Parsing...");
	        
	        while (parserEvent != XmlPullParser.END_DOCUMENT) {
	          switch (parserEvent) {
	            case XmlPullParser.START_TAG:

	              String tag = parser.getName();
	              if (tag.equals("VarietyID")) {
	                parser.next();
	      	        Log.e("XMLList", "VarietyID = " + parser.getText());
	            	strVarietyID = parser.getText();
	              	mapfield = 1;
	              }
	              
	              if (tag.equals("VarietyName")) {
		                parser.next();
		      	        Log.e("XMLList", "VarietyName = " + parser.getText());
		            	strVarietyName = parser.getText();
		              	mapfield = 2;
		              }
	              
	              if (tag.equals("PlantGroupName")) {
		                parser.next();
		      	        Log.e("XMLList", "PlantGroupName = " + parser.getText());
		            	strPlantGroupName = parser.getText();
		              	mapfield = 3;
		              }
	              
	              if (tag.equals("TotalGrowDays")) {
		                parser.next();
		      	        Log.e("XMLList", "TotalGrowDays = " + parser.getText());
		            	strTotalGrowDays = parser.getText();
		              	mapfield = 4;
		              }
	              
	              if (tag.equals("DifficultyLevel")) {
		                parser.next();
		      	        Log.e("XMLList", "DifficultyLevel = " + parser.getText());
		            	strDifficultyLevel = parser.getText();
		              	mapfield = 5;
		              }
	              
	              if (tag.equals("YieldOunces")) {
		                parser.next();
		      	        Log.e("XMLList", "YieldOunces = " + parser.getText());
		            	strYieldOunces = parser.getText();
		              	mapfield = 6;
		              }
	              
	              if (tag.equals("PotencyLevel")) {
		                parser.next();
		      	        Log.e("XMLList", "PotencyLevel = " + parser.getText());
		            	strPotencyLevel = parser.getText();
		              	mapfield = 7;
		              }
	              
	              if (tag.equals("WeedSellPrice")) {
		                parser.next();
		      	        Log.e("XMLList", "WeedSellPrice = " + parser.getText());
		            	strWeedSellPrice = parser.getText();
		              	mapfield = 8;
		              }
	              
	              if (tag.equals("HydrationFactor")) {
		                parser.next();
		      	        Log.e("XMLList", "HydrationFactor = " + parser.getText());
		            	strHydrationFactor = parser.getText();
		              	mapfield = 9;
		              }
	              
	              if (tag.equals("LightFactor")) {
		                parser.next();
		      	        Log.e("XMLList", "LightFactor = " + parser.getText());
		            	strLightFactor = parser.getText();
		              	mapfield = 10;
		              }
	              
	              if (tag.equals("PercentageComplete")) {
		                parser.next();
		      	        Log.e("XMLList", "PercentageComplete = " + parser.getText());
		            	strPercentComplete = parser.getText();
		              	mapfield = 11;
		              }
	              
	              if (tag.equals("StageNum")) {
		                parser.next();
		      	        Log.e("XMLList", "StageNum = " + parser.getText());
		            	strStageNum = parser.getText();
		              	mapfield = 12;
		              }
	              if (tag.equals("ReturnCode")) {
		                parser.next();
		      	        Log.e("XMLList", "ReturnCode = " + parser.getText());
		            	strReturnCode = parser.getText();
		              	mapfield = 12;
		              }
	             
	              
	              break;
	          }

	          if (mapfield  == 12) // Last expected field read - reset the field counter
	          {

	        	  mapfield = 0;
	          }
	          parserEvent = parser.next();
 
	        }
	        strResult = "Done...";
	      } catch (Exception e) {
	          Log.e("Net", "Failed in parsing XML", e);
	          strResult = "Finished with failure.";
	      }
	      return strResult;

	    }

	    
		@Override
	    protected void onCancelled() {
			Log.e("Net", "Async task Cancelled");
	    }

		
	@Override
	protected void onPreExecute() 
	{
	    }
	    

	@Override
	protected void onPostExecute(String result) {
		if ("Finished with failure.".equals(result)) {
			Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			return;
		}

		// Check return code for NODATA response
		if(strReturnCode.compareTo("NODATA") == 0) 
		{
			exitDialog();
		    
		} 
		else 
		{
			// Update info display with new seed info
			UpdateInfoDisplays(strVarietyID, strVarietyName, strPlantGroupName, strDifficultyLevel, strPercentComplete, 
							strPotencyLevel, strYieldOunces, strWeedSellPrice, strHydrationFactor, strLightFactor);
		}
	}

	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

	    }
	   
	}	

}
