/*
 * Persists the current plot number across launches in a private SharedPreferences file, reached
 * through the Activity given at construction; both methods open the same file and key, so a set is
 * seen by later gets.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class NavigationManager {
	
	Activity mContext;
	
	public static final String PREFS_SETTING_NAME = "WeedFarmerPrefs";
	public static final String CURRENT_PLOT_NUM = "CurrentPlotNum";	

  	public NavigationManager(Activity parentContext) { 
  		mContext = parentContext;
  	}
  	
	public int getCurrentPlotNum() {
      // Until setCurrentPlotNum has stored a value, the key is absent and getInt returns 0.
      SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME,Context.MODE_PRIVATE);
      // Get the current currentPlotNum from shared preferences
      int intCurrentPlotNum = myPrefs.getInt(CURRENT_PLOT_NUM, 0);	
      return intCurrentPlotNum;
	}
	
	public void setCurrentPlotNum(int intPlotNum) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME,Context.MODE_PRIVATE);
        // Get an editor to the shared preferences
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Set the current plotNumber in shared preferences
        prefsEditor.putInt(CURRENT_PLOT_NUM, intPlotNum);        
        // commit writes to disk before returning, blocking the calling thread.
        prefsEditor.commit();		
	}  
}
