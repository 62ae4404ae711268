/*
 * Shows the details of one planted cell and lets the player discard it. On creation the activity
 * reads the player nickname, key, tray and plot numbers from StateManager, builds a GET URL for a
 * web service, and hands it to a background task that streams and pull-parses the XML reply into
 * string fields. When that task finishes on the UI thread, it either closes the dialog with
 * RESULT_OK, if the reply's ReturnCode is NODATA, or fills the layout's image and text views. The
 * trash button sends a second request through the same loader, so its reply goes through the same
 * close-or-redisplay logic.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlantDetailDialog extends Activity implements OnClickListener {
	
	//declare game objects for background services and commodity handling
    StateManager mStateManager;
    /**
     * Turns the variety ID from the reply into a resource ID for the plant image; one instance is
     * created with the activity and used for every display update.
     */
    ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before GetPlantInfo below, because both URL builders read the current
        // nickname, key, tray and plot from it.
        mStateManager = new StateManager(this);
        
        // The layout has to be set before any findViewById call, here and later in
        // UpdateInfoDisplays, or those lookups return null.
        setContentView(R.layout.plantdetaildialog);
        
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        
        Button btnTrash = (Button) findViewById(R.id.btnTrash);
        btnTrash.setOnClickListener(this);
        
        
        
        
        // Starts the download at once; the views keep their layout defaults until the background
        // task finishes and onPostExecute fills them.
        GetPlantInfo();
        
    }
    
    
	
    /**
     * Both buttons share this listener; a click from any other view id matches no case in the
     * switch and does nothing.
     */
    public void onClick(View v){
    	switch(v.getId()){
    	case R.id.btnTrash:
    		TrashPlant();
    		break;
    		
    	case R.id.btnOK:
        	exitDialog();
        	break;
    	}
    }
    
    /**
     * Returns to the caller with RESULT_OK and a ReturnValue extra holding the string "0", then
     * finishes; used both by the OK button and when the service answers NODATA.
     */
    private void exitDialog(){
    	Intent returnIntent = new Intent();
        returnIntent.putExtra("ReturnValue", String.valueOf(0));
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    

    
    
	/**
	 * Starts an asynchronous detail request. Creating the URL fails only on a malformed string, in
	 * which case the same toast as a parse failure is shown and no request is made; network and
	 * XML errors surface later, inside the task.
	 */
	private void GetPlantInfo(){
		String GetPlantDetailURLString;
		
		GetPlantDetailURLString = BuildGetPlantDetailURL();
		
		URL MyGetPlantDetailURL;
		
		try {
			MyGetPlantDetailURL = new URL(GetPlantDetailURLString);
			// Each request uses a fresh loader, because an AsyncTask instance can be executed only
			// once, and this way its result fields start at their defaults for every run.
			new XMLPlantDetailLoader().execute(MyGetPlantDetailURL);
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), 
					"Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
	}
	
    
    
	/**
	 * Builds the GET query from the current state, in the order key, nickname, tray, cell. Only
	 * the nickname is percent-encoded; the key and the two numbers are appended as they are. For
	 * example, nickname "Joe Smith", tray 2 and plot 5 end the URL with
	 * &nickname=Joe%20Smith&traynum=2&cellnum=5, the plot number being sent as cellnum.
	 */
	private String BuildGetPlantDetailURL(){
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getCurrentPlantTrayNum());
		String strCellNum = String.valueOf(mStateManager.getCurrentPlantPlotNum());
		
		String URLBase = "http://www.plantgame.example/plantingservices/WS_GetPlantDetailInfoV2.aspx?wfkey=";
		URLBase+=strWFKey;
		URLBase+="&nickname=";
		URLBase+=Uri.encode(strNickname);
		URLBase+="&traynum=";
		URLBase+=strTrayNum;
		URLBase+="&cellnum=";
		URLBase+=strCellNum;
		
		return URLBase;
	}
    
    
    
	/**
	 * Sends the discard request and parses its reply with the same loader as GetPlantInfo, so a
	 * NODATA ReturnCode closes the dialog and any other reply redraws the views.
	 */
	private void TrashPlant(){
		String GetTrashPlantURLString;
		
		GetTrashPlantURLString = BuildTrashPlantURL();
		
		URL MyGetTrashPlantURL;
		
		try {
			MyGetTrashPlantURL = new URL(GetTrashPlantURLString);
			new XMLPlantDetailLoader().execute(MyGetTrashPlantURL);
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), 
					"Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
	}
    
    
	/**
	 * Uses the same parameters, encoding and order as BuildGetPlantDetailURL; only the service
	 * page differs.
	 */
	private String BuildTrashPlantURL(){
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String strTrayNum = String.valueOf(mStateManager.getCurrentPlantTrayNum());
		String strCellNum = String.valueOf(mStateManager.getCurrentPlantPlotNum());
		
		String URLBase = "http://www.plantgame.example/plantingservices/WS_TrashPlant.aspx?wfkey=";
		URLBase+=strWFKey;
		URLBase+="&nickname=";
		URLBase+=Uri.encode(strNickname);
		URLBase+="&traynum=";
		URLBase+=strTrayNum;
		URLBase+="&cellnum=";
		URLBase+=strCellNum;
		
		return URLBase;
	}
    
    
    
    
    
	/**
	 * Downloads and parses one XML reply off the UI thread. doInBackground writes only into this
	 * instance's fields, and onPostExecute, which runs on the UI thread afterwards, reads them;
	 * the String result carries just a success or failure marker, not the data.
	 */
	private class XMLPlantDetailLoader extends AsyncTask<URL, String, String>{
		
		//XML parser variables
		int mapfield=0;

		//TextViewInfo definitions
		String strVarietyID="";
		/**
		 * Each of these fields holds the text of the XML element with the matching name and stays
		 * an empty string if that element never appears in the reply.
		 */
		String strVarietyName="";
		String strPlantGroupName="";
		String strTotalGrowDays="";
		String strDifficultyLevel="";
		String strYieldOunces="";
		String strPotencyLevel="";
		String strWeedSellPrice="";
		String strHydrationFactor="";
		String strLightFactor="";
		String strFungusDebuff="";
		String strNutritionDebuff="";
		String strInfestedDebuff="";
		String strHydroDebuff="";
		String strFasterBuff="";
		String strPlusQualityBuff="";
		String strPlusYieldBuff="";
		String strFungus_Resist_Num="";
		String strNutritionResistNum="";
		String strInfestedResistNum="";
		String strHydroResistNum="";
		String strPercentageComplete="";
		String strQualityPercent="";
		String strYieldPercent="";
		String strGrowMedium="";
		String strStageNum="";
		/**
		 * Starts as VOID so that a reply without a ReturnCode element is treated as data to
		 * display rather than as NODATA.
		 */
		String strReturnCode="VOID";
		
		//string array for the cell parsing
		String [][] CellsArray = new String[4][3];
		int intCellCount=0;
		
		protected void onCancelled(){
			Log.e("Net","Async task Cancelled");
		}
		
		/**
		 * Only url[0] is read. Any exception, from opening the stream through parsing, ends the
		 * loop and returns the failure marker, so values already parsed are not shown by
		 * onPostExecute.
		 */
		protected String doInBackground(URL... url) {
			try {
				//Get an xml parser 
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				//this code will use http get and get the xml file
				parser.setInput(url[0].openStream(), null);
				publishProgress("Parsing...");
				int eventType = parser.getEventType();
				// Walks every event until the end of the document; only START_TAG events are
				// inspected, and all other events just advance.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							// For a recognised tag, parser.next() moves to the following event,
							// which for an element like <YieldOunces>12</YieldOunces> is the text
							// event, so getText() yields 12. The parser.next() at the bottom of
							// the loop then moves past that text. Tags with no matching branch,
							// such as wrapper elements, are skipped.
							String tag = parser.getName();
							//these are the tags that we are parsing
							if (tag.equals("VarietyID")) {
								parser.next();
								Log.e("XMLList", "VarietyID = " + parser.getText() );
								strVarietyID = parser.getText();
								mapfield=1;
							}
							if (tag.equals("VarietyName")) {
								parser.next();
								Log.e("XMLList", "VarietyName = " + parser.getText() );
								strVarietyName = parser.getText();
								mapfield=2;
							}
							if (tag.equals("PlantGroupName")) {
								parser.next();
								Log.e("XMLList", "PlantGroupName = " + parser.getText() );
								strPlantGroupName = parser.getText();
								mapfield=3;
							}
							if (tag.equals("TotalGrowDays")) {
								parser.next();
								Log.e("XMLList", "TotalGrowDays = " + parser.getText() );
								strTotalGrowDays = parser.getText();
								mapfield=4;
							}
							if (tag.equals("DifficultyLevel")) {
								parser.next();
								Log.e("XMLList", "DifficultyLevel = " + parser.getText() );
								strDifficultyLevel = parser.getText();
								mapfield=5;
							}
							if (tag.equals("YieldOunces")) {
								parser.next();
								Log.e("XMLList", "YieldOunces = " + parser.getText() );
								strYieldOunces = parser.getText();
								mapfield=6;
							}
							if (tag.equals("PotencyLevel")){
								parser.next();
								Log.e("XMLList", "PotencyLevel = " + parser.getText() );
								strPotencyLevel = parser.getText();
								mapfield=7;
							}
							if (tag.equals("WeedSellPrice")) {
								parser.next();
								Log.e("XMLList", "WeedSellPrice = " + parser.getText() );
								strWeedSellPrice = parser.getText();
								mapfield=8;
							}
							if (tag.equals("HydrationFactor")) {
								parser.next();
								Log.e("XMLList", "HydrationFactor = " + parser.getText() );
								strHydrationFactor = parser.getText();
								mapfield=9;
							}
							if (tag.equals("LightFactor")) {
								parser.next();
								Log.e("XMLList", "LightFactor = " + parser.getText() );
								strLightFactor = parser.getText();
								mapfield=10;
							}
							if (tag.equals("FungusDebuff")) {
								parser.next();
								Log.e("XMLList", "FungusDebuff = " + parser.getText() );
								strFungusDebuff = parser.getText();
								mapfield=11;
							}
							if (tag.equals("NutritionDebuff")) {
								parser.next();
								Log.e("XMLList", "NutritionDebuff = " + parser.getText() );
								strNutritionDebuff = parser.getText();
								mapfield=12;
							}
							if (tag.equals("InfestedDebuff")) {
								parser.next();
								Log.e("XMLList", "InfestedDebuff = " + parser.getText() );
								strInfestedDebuff = parser.getText();
								mapfield=13;
							}
							if (tag.equals("HydroDebuff")) {
								parser.next();
								Log.e("XMLList", "HydroDebuff = " + parser.getText() );
								strHydroDebuff = parser.getText();
								mapfield=14;
							}
							if (tag.equals("FasterBuff")) {
								parser.next();
								Log.e("XMLList", "FasterBuff = " + parser.getText() );
								strFasterBuff = parser.getText();
								mapfield=15;
							}
							if (tag.equals("PlusQualityBuff")) {
								parser.next();
								Log.e("XMLList", "PlusQualityBuff = " + parser.getText() );
								strPlusQualityBuff = parser.getText();
								mapfield=16;
							}
							if (tag.equals("PlusYieldBuff")) {
								parser.next();
								Log.e("XMLList", "PlusYieldBuff = " + parser.getText() );
								strPlusYieldBuff = parser.getText();
								mapfield=17;
							}
							if (tag.equals("Fungus_Resist_Num")) {
								parser.next();
								Log.e("XMLList", "Fungus_Resist_Num = " + parser.getText() );
								strFungus_Resist_Num = parser.getText();
								mapfield=1;
							}
							if (tag.equals("NutritionResistNum")) {
								parser.next();
								Log.e("XMLList", "NutritionResistNum = " + parser.getText() );
								strNutritionResistNum = parser.getText();
								mapfield=18;
							}
							if (tag.equals("InfestedResistNum")) {
								parser.next();
								Log.e("XMLList", "InfestedResistNum = " + parser.getText() );
								strInfestedResistNum = parser.getText();
								mapfield=19;
							}
							if (tag.equals("HydroResistNum")) {
								parser.next();
								Log.e("XMLList", "HydroResistNum = " + parser.getText() );
								strHydroResistNum = parser.getText();
								mapfield=20;
							}
							if (tag.equals("PercentageComplete")) {
								parser.next();
								Log.e("XMLList", "PercentageComplete = " + parser.getText() );
								strPercentageComplete = parser.getText();
								mapfield=21;
							}
							if (tag.equals("QualityPercent")) {
								parser.next();
								Log.e("XMLList", "QualityPercent = " + parser.getText() );
								strQualityPercent = parser.getText();
								mapfield=22;
							}
							if (tag.equals("YieldPercent")) {
								parser.next();
								Log.e("XMLList", "YieldPercent = " + parser.getText() );
								strYieldPercent = parser.getText();
								mapfield=23;
							}
							if (tag.equals("Grow_Medium")) {
								parser.next();
								Log.e("XMLList", "GrowMedium = " + parser.getText() );
								strGrowMedium = parser.getText();
								mapfield=24;
							}
							if (tag.equals("StageNum")) {
								parser.next();
								Log.e("XMLList", "StageNum = " + parser.getText() );
								strStageNum = parser.getText();
								mapfield=25;
							}
							if (tag.equals("ReturnCode")) {
								parser.next();
								Log.e("XMLList", "ReturnCode = " + parser.getText() );
								strReturnCode = parser.getText();
								mapfield=25;
							}
						break;
					}//switch eventType
					// mapfield records a number for the last recognised tag and goes back to 0
					// once it reaches 25, the value set by the StageNum and ReturnCode branches.
					if(mapfield==25){mapfield=0;}
				//then move on to the next eventType
				eventType = parser.next();
				}
			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
				return("Finished with failure.");
			}
			return("Done...");
		}
		
		protected void onProgressUpdate(String... progress) {
			// TODO Update a progress bar here
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(String result) {
			// Compares against the exact failure string returned by doInBackground, so a change to
			// that string in one place needs the same change here.
			if ("Finished with failure.".equals(result)) {
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
				return;
			}
			// A NODATA reply closes the dialog through exitDialog; any other code, including the
			// default VOID, leads to the parsed values being shown.
			if (strReturnCode.compareTo("NODATA")==0 ){
				exitDialog();
			}else{
			// The argument order must match the parameter list of UpdateInfoDisplays; all are
			// Strings, so a swap still compiles but puts values in the wrong views.
			UpdateInfoDisplays(strVarietyID, strVarietyName, strPlantGroupName, strDifficultyLevel, strPercentageComplete,
			strQualityPercent, strPotencyLevel, strYieldPercent, strYieldOunces, strWeedSellPrice, 
			strHydrationFactor,strLightFactor,strFungusDebuff,strNutritionDebuff,strInfestedDebuff,
			strHydroDebuff,strFasterBuff,strPlusQualityBuff,strPlusYieldBuff,strFungus_Resist_Num,
			strNutritionResistNum,strInfestedResistNum,strHydroResistNum);
			}
		}

		protected void onPreExecute() {
			// TODO set up progress bar
		}
		
	}

	/**
	 * Fills the layout from the parsed strings; it touches views, so it is called from
	 * onPostExecute on the UI thread. Text values are shown exactly as received, with no
	 * formatting, and only the image ID is converted.
	 */
	private void UpdateInfoDisplays(String strVarietyID, String strVarietyName, 
									String strPlantGroupName, String strDifficultyLevel, 
									String strPercentComplete, String strQualityPercent, 
									String strPotencyLevel, String strYieldPercent, 
									String strYieldOunces, String strWeedSellPrice, 
									String strHydrationFactor, String strLightFactor, 
									String strFungusDebuff, String strNutritionDebuff, 
									String strInfestedDebuff, String strHydroDebuff, 
									String strFasterBuff,String strPlusQualityBuff, 
									String strPlusYieldBuff, String strFungus_Resist_Num, 
									String strNutritionResistNum, String strInfestedResistNum, 
									String strHydroResistNum){
		String strImageResourceID;
		String tempText="";
		
		ImageView weedImageView = (ImageView) findViewById(R.id.WeedImage);
		// The switch box returns a resource ID as a decimal string, so it is parsed to int here; a
		// non-numeric string would throw NumberFormatException.
		strImageResourceID=mImageSwitchBox.BudImageSwitchBox(strVarietyID);
		weedImageView.setBackgroundResource(Integer.parseInt(strImageResourceID));
		
		
		TextView varietyNameText = (TextView) findViewById(R.id.VarietyNameText);
		varietyNameText.setText(strVarietyName);

		TextView plantGroupText = (TextView) findViewById(R.id.PlantGroupText);
		plantGroupText.setText(strPlantGroupName);

		TextView difficultyLevelText = (TextView) findViewById(R.id.DifficultyLevelText);
		difficultyLevelText.setText(strDifficultyLevel);

		TextView percentCompleteText = (TextView) findViewById(R.id.PercentCompleteText);
		percentCompleteText.setText(strPercentComplete);

		TextView qualityPercentText = (TextView) findViewById(R.id.QualityPercentText);
		qualityPercentText.setText(strQualityPercent);

		TextView potencyLevelText = (TextView) findViewById(R.id.PotencyLevelText);
		potencyLevelText.setText(strPotencyLevel);

		TextView yieldPercentText = (TextView) findViewById(R.id.YieldPercentText);
		yieldPercentText.setText(strYieldPercent);
		
		TextView yieldText = (TextView) findViewById(R.id.YieldText);
		yieldText.setText(strYieldOunces);
		
		TextView weedSellPriceText = (TextView) findViewById(R.id.WeedSellPriceText);
		weedSellPriceText.setText(strWeedSellPrice);
		
		// Light and hydration share one view, light first: a LightFactor of 3 and a
		// HydrationFactor of 5 show as "3 / 5".
		tempText=strLightFactor+" / "+strHydrationFactor;
		TextView lightWaterUsedText = (TextView) findViewById(R.id.LightWaterUsedText);
		lightWaterUsedText.setText(tempText);
		
		TextView fungusInfectionText = (TextView) findViewById(R.id.FungusInfectionText);
		fungusInfectionText.setText(strFungusDebuff);
		
		TextView insectInfestationText = (TextView) findViewById(R.id.InsectInfestationText);
		insectInfestationText.setText(strInfestedDebuff);

		TextView nutritionDeficiencyText = (TextView) findViewById(R.id.NutritionDeficiencyText);
		nutritionDeficiencyText.setText(strNutritionDebuff);
		
		TextView waterDeficiencyText = (TextView) findViewById(R.id.WaterDeficiencyText);
		waterDeficiencyText.setText(strHydroDebuff);
		
		// The three positive buffs share one view in faster, quality, yield order, so values 1, 0
		// and 2 show as "1 / 0 / 2".
		tempText=strFasterBuff+" / "+strPlusQualityBuff+" / "+strPlusYieldBuff;
		TextView positiveBuffsText = (TextView) findViewById(R.id.PositiveBuffsText);
		positiveBuffsText.setText(tempText);
		
	}
	
}
