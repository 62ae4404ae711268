/*
 * Drives a status bar at the top of a given Activity's layout: a traffic-light image, a cash value
 * and a grower skill value. loadProfileByNickname reads the saved nickname, builds a profile URL
 * and starts XMLProfileLoader. The loader turns the light green, parses the profile XML into the
 * global fields on a worker thread, then turns the light black. If a NicknameID other than "0" was
 * read, it pushes cash and skill to the screen. Cash shown through UpdateCashAmountDisplay is also
 * saved as an int in shared preferences.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TopInfoBar
{
	// Global Variables relating to the Main Menu   
    String globalNicknameID = "0";
    /**
     * These fields, with globalNicknameID above, are written by XMLProfileLoader on its worker
     * thread and read by UpdateTopStats on the UI thread after the task ends. Their starting
     * values match the defaults doInBackground resets them to.
     */
    String globalNickname = "NONE";
    String globalRealEstateLevel = "1";
    String globalGrowSkill = "1";
    String globalCash = "0";

    // Class constants defined below...
    public static final String PRESET_CURRENT_NICKNAME = "CurrentNickname";
    public static final String PRESET_CURRENT_CASH = "Cash";
    /**
     * The key name here differs from TestTemp's PRESET_WFKEY, although both classes use the same
     * file name.
     */
    public static final String PRESET_WFKEY = "WFKeyV2";
    public static final String PREFS_SETTING_NAME = "WeedFarmerPrefs";

    /**
     * The Activity whose views and preferences are used. Its layout must contain TrafficMonitor,
     * CashDisplayValue and GrowerSkillDisplayValue before any update runs.
     */
    Activity mContext;
	
   
    // CONSTRUCTOR
    public TopInfoBar(Activity parentContext)
    {
    	mContext = parentContext;
    }
    
	//**PUBLIC FUNCTIONS
    //**************************************************************************
    // UpdateTrafficMonitor
    //**************************************************************************
    public void UpdateTrafficMonitor(String strColor)
    {
    	int drawableResourceID;
    	
    	// Default so that this won't crash
    	drawableResourceID = R.drawable.traffic_monitor_40x40_black; 
    	
    	// Calling equals on the literal means a null colour gives false, so null or unknown
    	// colours keep the black default.
    	if("black".equals(strColor))
    	{
    		drawableResourceID = R.drawable.traffic_monitor_40x40_black;
    	}
    	
    	if("green".equals(strColor))
    	{
    		drawableResourceID = R.drawable.traffic_monitor_40x40_green;
    	}

    	if("red".equals(strColor))
    	{
    		drawableResourceID = R.drawable.traffic_monitor_40x40_red;
    	}

    	ImageView ivTrafficMonitor = (ImageView)mContext.findViewById(R.id.TrafficMonitor);
    	ivTrafficMonitor.setBackgroundResource(drawableResourceID);
    }
    
 //**************************************************************************
    // UpdateTopStats(boolean boolOKFlag)
    //**************************************************************************
    public void UpdateTopStats(boolean boolOKFlag)
    {
    	// A false flag, as after a NicknameID of "0", a failed parse or an empty nickname, leaves
    	// the displayed values unchanged.
    	if(boolOKFlag==true)
    	{
	        UpdateCashAmountDisplay(globalCash);
	        UpdateGrowerSkillDisplay(globalGrowSkill);
    	}
    }
    //**************************************************************************
    // UpdateCashAmountDisplay( stringCashAmount ) - Current Cash in the bank
    //**************************************************************************
    public void UpdateCashAmountDisplay(String strCashAmount)
    {
    	TextView tvCashAmount = (TextView)mContext.findViewById(R.id.CashDisplayValue);
    	tvCashAmount.setText(strCashAmount);
    	
    	// Save this new value to local storage
    	SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Activity.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditor = myPrefs.edit();
    	// The text is shown first and parsed second. Text such as "12.50" or "" makes parseInt
    	// throw after the view has already changed, and nothing is saved.
    	prefsEditor.putInt(PRESET_CURRENT_CASH,Integer.parseInt(strCashAmount));
    	prefsEditor.commit();

    }
    //**************************************************************************
    // UpdateGrowerSkillDisplay( strGrowerSkillLevel ) - Grower Skill Level
    //**************************************************************************
    public void UpdateGrowerSkillDisplay(String strGrowerSkill)
    {
    	TextView tvGrowerSkill = (TextView)mContext.findViewById(R.id.GrowerSkillDisplayValue);
    	tvGrowerSkill.setText(strGrowerSkill);
    }
    //**********************************************************
    // BuildGetProfileHTTPURL() - 
    //**********************************************************
    public String BuildGetProfileHTTPURL(String strNickname)
    {
    	String strReturnVal;
    	
    	// An empty nickname yields NICKNAME_ERROR, which has no protocol, so new URL in
    	// loadProfileByNickname throws and a toast is shown instead of a request.
    	if(!"".equals(strNickname)) // Make sure we got a valid nickname
    	{
	        // Uri.encode escapes the nickname, so "Big Al" becomes nickname=Big%20Al.
	        strReturnVal = "http://api.game-service.example/profileservices/WS_GetProfileInfoByNickname.aspx?nickname=" + Uri.encode(strNickname);
    	}
    	else // We run into problems...
    	{
    		strReturnVal = "NICKNAME_ERROR";
    	}

    	return strReturnVal;
    }
	//**********************************************************
    // LoadProfileByNickname - Loads the profile of the stored nickname
    //**********************************************************
    public void loadProfileByNickname()
    {
    	SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Activity.MODE_PRIVATE); // named myPrefs
    	// Defaults to "" when no nickname has been saved.
    	String strNickname = myPrefs.getString(PRESET_CURRENT_NICKNAME, "");
    	String URLString = BuildGetProfileHTTPURL(strNickname);
    	try {
    		XMLProfileLoader loader = new XMLProfileLoader();
    		loader.execute(new URL[]{new URL(URLString)});
    	} catch (MalformedURLException e)
    	{
    		Toast.makeText(mContext.getBaseContext(), "Failed to Load XML",
    			Toast.LENGTH_SHORT).show();
    	}
    }
    //**************************************************************************
    // DATA LOADER CLASSES
    //**************************************************************************
    private class XMLProfileLoader extends AsyncTask<URL, String, String>
    {
    	/**
    	 * Becomes true only when a NicknameID tag with text other than "0" is parsed, and is read
    	 * by onPostExecute.
    	 */
    	boolean boolReturnOKFlag = false;
    	
		@Override
		protected void onCancelled()
		{
			Log.e("Net", "Async task Cancelled");
		}
		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread after doInBackground returns, on success or failure alike.
			UpdateTrafficMonitor("black");
			UpdateTopStats(boolReturnOKFlag);
		}
		@Override
		protected void onPreExecute()
		{
			UpdateTrafficMonitor("green");
		}
		
		@Override
		protected String doInBackground(URL... params) {
			// We only do this processing once the preferences have been set...
	    	SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Activity.MODE_PRIVATE);
	    	String strCurrentProfileNickname = myPrefs.getString(PRESET_CURRENT_NICKNAME,"");
	    	// Rereads the nickname. If it is empty, no request is made and "Done..." is returned
	    	// with the flag still false.
	    	if (!"".equals(strCurrentProfileNickname))
	    	{
				try 
				{
					URL url = params[0];
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
					XmlPullParser parser = parserCreator.newPullParser();
					parser.setInput(url.openStream(), null);
					
					publishProgress("Parsing...");
					
					// Make sure we default values in case they do not exist...
					globalNicknameID = "0";
					// Reset before each parse, so a profile missing a tag shows these defaults
					// rather than values left over from an earlier load.
					globalNickname = "NONE";
					globalRealEstateLevel = "1";
					globalGrowSkill = "1";
					globalCash = "0";
				
					// While we have not yet reached the End of the XML file...
					int parserEvent = parser.getEventType();
					while (parserEvent != XmlPullParser.END_DOCUMENT)
					{
						switch(parserEvent)
						{
							case XmlPullParser.START_TAG:
								String tag = parser.getName();
								if (tag.equals("NicknameID"))
								{
									parser.next();
									Log.e("XML", "NicknameID = "+ parser.getText());
									// For example, <NicknameID>42</NicknameID> sets the flag to
									// true, while "0" sets it to false. The last NicknameID tag in
									// the document decides the flag.
									globalNicknameID = parser.getText();
									// A NicknameID of "0" means no valid profile
									if(globalNicknameID.contentEquals("0"))
									{
										boolReturnOKFlag = false;
									}
									else
									{
										boolReturnOKFlag = true;
									}
								}
								if (tag.compareTo("RealEstateLevel")==0)
								{
									parser.next();
									Log.e("XML", "RealEstateLevel = "+ parser.getText());
									globalRealEstateLevel = parser.getText();
								}
								if (tag.equals("GrowSkill"))
								{
									parser.next();
									Log.e("XML", "GrowSkill = "+ parser.getText());
									globalGrowSkill = parser.getText();
								}
								if (tag.equals("Cash"))
								{
									parser.next();
									Log.e("XML", "Cash = "+ parser.getText());
									globalCash = parser.getText();
								}
								break;
						}
						// Advances past the current event. After a text read, this moves on to the
						// element's end tag.
						parserEvent = parser.next();
					
					}
				}		
				catch (Exception e)
				{
					Log.e("Net", "Failed in parsing XML", e);
					// The flag keeps whatever value it had when the exception happened, so
					// UpdateTopStats may still show values parsed before the error.
					return "Finished with failure.";
				}
	    	}
			return "Done...";
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			// Progress text is not displayed, so the traffic light is the only sign of activity.
			super.onProgressUpdate(values);
		}

	}
}
