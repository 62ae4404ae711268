/*
 * Keeps the account name and password as two string entries in one private shared-preferences
 * file, read and written through the activity given at construction. Every call reopens that file
 * by name, so separate instances see the same stored values.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AccountManager {
	
	Activity mContext;
	
	public final static String PREFS_SETTING_NAME = "WeedFarmerPrefs";	
	
	public final static String PRESET_ACCOUNT_NAME = "AccountName";
	public final static String PRESET_PASSWORD = "Password";	
	
	public AccountManager(Activity parentContext)
	{
		mContext = parentContext;
	}	
	
	public String getAccountName()
	{
    	// Returns the empty string when no account name has been stored yet, so a caller cannot
    	// tell "never set" from "set to empty".
    	SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE);
		return myPrefs.getString(PRESET_ACCOUNT_NAME, "");    	
	}
	
	public void setAccountName(String strAccountName)
	{
        // We need an Editor object to make preference changes.
        SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(PRESET_ACCOUNT_NAME, strAccountName);
        // commit writes synchronously before returning; its success flag is ignored here.
        prefsEditor.commit();		
	}
	
	public String getPassword()
	{
    	SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE);
		// As with the account name, an unset password comes back as "".
		return myPrefs.getString(PRESET_PASSWORD, "");    		
	}
	
	public void setPassword(String strPassword)
	{
        // We need an Editor object to make preference changes.
        SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(PRESET_PASSWORD, strPassword);
        prefsEditor.commit();    	
	}	

}
