/*
 * Keeps game and screen state as named int and String entries in one private SharedPreferences
 * file, with a getter and a setter for each entry. Each getter opens the file through the stored
 * Activity and returns the value under its key constant, or a fixed default when nothing has been
 * saved under that key. Each setter opens the same file, puts one value through a fresh Editor and
 * calls commit, so the value reaches disk before the setter returns. The class holds no state
 * besides the Activity, so every StateManager built in the same app reads and writes the same
 * entries. The methods can be called in any order.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Save GUI State into Application's Shared Preferences
 */
public class StateManager {
	
	/**
	 * Every method calls getSharedPreferences on this Activity. The constructor stores it without
	 * a check, so a null here shows up as a NullPointerException on the first getter or setter
	 * call, not when the object is built.
	 */
	Activity mContext;
	
	/**
	 * Only stores the Activity and reads nothing. A StateManager can be created before any value
	 * has been saved, and its getters then return their defaults.
	 */
	public StateManager(Activity parentContext){
		mContext = parentContext;
	}
	
	/**
	 * Every setting in this class lives in this one file, opened with Context.MODE_PRIVATE. The
	 * persisted names are this string and each key's text, not the Java
	 * constant names. Renaming the file or any key text leaves earlier saved values unreachable,
	 * and getters then fall back to their defaults. Each key text must also stay unique within the
	 * file, or two settings overwrite each other.
	 */
	public static final String PREFS_SETTING_NAME = "WeedFarmerPrefs";  
	
	
	
	
	/**
	 * Key for the string read by getWFKey and written by setWFKey. Like the nickname, it reads as
	 * "" until a value has been stored.
	 */
	public static final String PRESET_WFKEY = "WFKeyV2";
	
	/**
	 * The nickname and the nickname ID further down are saved by separate setters, each with its
	 * own commit. A caller that changes both must call both, and a process death between the two
	 * calls leaves one updated and the other old.
	 */
	public static final String PRESET_CURRENT_NICKNAME = "CurrentNickname";
	/**
	 * Reads from the preferences on every call, with no copy held in this class, so the result
	 * reflects the latest commit made through any StateManager instance.
	 */
	public String getCurrentNickname(){
		// Returns "" when no nickname was saved.
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_NICKNAME,"");
		
	}
	
	/**
	 * Every setter in this class takes the same steps as this one: open the file, start an Editor,
	 * put one value and commit. commit writes on the calling thread and returns a boolean that
	 * this method discards, so the caller is not told when a write fails.
	 */
	public void setCurrentNickname(String strNickname)
	{
		// The file name and MODE_PRIVATE match the ones used by getCurrentNickname, so the getter
		// reads back exactly this entry.
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_NICKNAME, strNickname);
		// Because commit is synchronous, the value is durable once this line returns. A
		// getCurrentNickname call after a restart returns strNickname even if the app is killed
		// right after this call.
		prefsEditor.commit();
	}
	
	/**
	 * Same lookup as getCurrentNickname, under PRESET_WFKEY. An empty result cannot tell a key
	 * that was never set from one saved as "", because "" is also the fallback.
	 */
	public String getWFKey(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_WFKEY,"");
		
	}
	
	/**
	 * Replaces any earlier value under PRESET_WFKEY. No history is kept, so the previous key is
	 * gone once the commit succeeds.
	 */
	public void setWFKey(String strWFKey)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_WFKEY, strWFKey);
		prefsEditor.commit();
	}
	
	
	/**
	 * This key is written only with putInt. Reading it with getString, or reading any int key of
	 * this class as a String, would throw ClassCastException, so each key text must keep a single
	 * value type.
	 */
	public static final String PRESET_CURENT_NICKNAME_ID = "CurrentNicknameID";
	/**
	 * Returns 0 until setCurrentNicknameID has run, so 0 stands both for "nothing saved" and for a
	 * real ID of 0.
	 */
	public int getCurrentNicknameID(){
		// The platform keeps one SharedPreferences object per file name. Opening it on every call,
		// as each getter here does, reads from memory after the first load rather than rereading
		// the file.
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURENT_NICKNAME_ID, 0);
		
	}
	
	/**
	 * Stores the given int as it is, whether negative or zero. No range check is made here or in
	 * any other int setter of this class.
	 */
	public void setCurrentNicknameID(int intCurrentNicknameID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURENT_NICKNAME_ID, intCurrentNicknameID);
		prefsEditor.commit();
	}
	
	/**
	 * Integer level with default 0, so before setRealEstateLevel has ever run, getRealEstateLevel
	 * returns 0.
	 */
	public static final String PRESET_CURRENT_REALESTATE_LEVEL = "RealEstateLevel";
	public int getRealEstateLevel(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		return myPrefs.getInt(PRESET_CURRENT_REALESTATE_LEVEL, 0);
		
	}
	
	/**
	 * Stores the whole level, not a change to it. To raise the level by one, read the current
	 * value and pass the sum: a read of 2 becomes setRealEstateLevel(3).
	 */
	public void setRealEstateLevel(int intRealEstateLevel)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_REALESTATE_LEVEL, intRealEstateLevel);
		prefsEditor.commit();
	}
	
	/**
	 * Integer entry with default 0. setGrowSkill replaces the stored value as a whole rather than
	 * adding to it.
	 */
	public static final String PRESET_CURRENT_GROW_SKILL = "GrowSkill";
	public int getGrowSkill(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_GROW_SKILL, 0);
		
	}
	
	/**
	 * Writes the skill value passed in. Any arithmetic on the old value has to happen in the
	 * caller, after calling getGrowSkill.
	 */
	public void setGrowSkill(int intGrowSkill)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_GROW_SKILL, intGrowSkill);
		prefsEditor.commit();
	}
	
	
	/**
	 * The cash amount is a Java int, so a caller adding to getCash() must keep the sum in range.
	 * For example, 2147483647 + 1 wraps to -2147483648 before it ever reaches setCash.
	 */
	public static final String PRESET_CURRENT_CASH = "Cash";
	/**
	 * Returns 0 when no cash has been saved, as on a first run, so a new game starts with nothing
	 * unless a setter seeds a value.
	 */
	public int getCash(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_CASH, 0);
		
	}
	
	/**
	 * Saves the new balance as given. Spending 40 with 100 on hand means calling setCash(getCash()
	 * - 40), which is setCash(60). This method enforces no lower bound, so a negative balance is
	 * stored as it is.
	 */
	public void setCash(int intCash)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_CASH, intCash);
		prefsEditor.commit();
	}
	
	
	/**
	 * Integer count with default 0, read by getGermTrayNum and replaced as a whole by
	 * setGermTrayNum.
	 */
	public static final String PRESET_CURRENT_GERM_TRAY_NUM = "GermTrayNum";
	public int getGermTrayNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_GERM_TRAY_NUM, 0);
		
	}
	
	public void setGermTrayNum(int intGermTrayNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_GERM_TRAY_NUM, intGermTrayNum);
		prefsEditor.commit();
	}
	
	/**
	 * Integer count with default 0, kept under its own key text apart from the germ tray count
	 * above, so the two values never overwrite each other.
	 */
	public static final String PRESET_CURRENT_SEED_TRAY_NUM = "SeedTrayNum";
	public int getSeedTrayNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SEED_TRAY_NUM, 0);
		
	}
	
	public void setSeedTrayNum(int intSeedTrayNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SEED_TRAY_NUM, intSeedTrayNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Integer with default 0. Its key text "PlotNum" is distinct from the "CurrentPlantPlotNum"
	 * key further down, so the two are stored separately.
	 */
	public static final String PRESET_CURRENT_PLOT_NUM = "PlotNum";
	public int getPlotNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_PLOT_NUM, 0);
		
	}
	
	public void setPlotNum(int intPlotNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_PLOT_NUM, intPlotNum);
		prefsEditor.commit();
	}
	
	
	
	/**
	 * The seed name and the variety ID under PRESET_CURRENT_SEED_VARIETY_ID are kept under
	 * separate keys and written by separate commits. Nothing here ties them together, so a reader
	 * sees whichever value was last written to each key.
	 */
	public static final String PRESET_CURRENT_SEED_VARIETY_NAME = "CurrentSeedName";
	/**
	 * Falls back to "", the same default every name getter in this class uses.
	 */
	public String getCurrentSeedVarietyName(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SEED_VARIETY_NAME,"");
		
	}
	
	public void setCurrentSeedVarietyName(String strCurrentSeedName)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SEED_VARIETY_NAME, strCurrentSeedName);
		prefsEditor.commit();
	}
	
	/**
	 * The stored key text is "CurrentVarietyID", and the getter and setter names follow that text
	 * rather than the constant name. Code that reads the value directly must use the constant, not
	 * a guessed string.
	 */
	public static final String PRESET_CURRENT_SEED_VARIETY_ID = "CurrentVarietyID";
	public int getCurrentVarietyID(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SEED_VARIETY_ID, 0);
		
	}
	
	/**
	 * Replaces the saved ID. To keep it consistent with the name, callers call
	 * setCurrentSeedVarietyName as well.
	 */
	public void setCurrentVarietyID(int intCurrentVarietyID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SEED_VARIETY_ID, intCurrentVarietyID);
		prefsEditor.commit();
	}
	
	
	/**
	 * Name half of a name and ID pair for the weed variety. The ID is under
	 * PRESET_CURRENT_WEED_VARIETY_ID, which defaults to 0 while this one defaults to "".
	 */
	public static final String PRESET_CURRENT_WEED_VARIETY_NAME = "CurrentWeedName";
	public String getCurrentWeedVarietyName(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_WEED_VARIETY_NAME,"");
		
	}
	
	public void setCurrentWeedVarietyName(String strCurrentWeedName)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_WEED_VARIETY_NAME, strCurrentWeedName);
		prefsEditor.commit();
	}
	/**
	 * The key text "CurrentWeedVarietyID" differs from the seed pair's "CurrentVarietyID", so the
	 * two IDs are stored separately.
	 */
	public static final String PRESET_CURRENT_WEED_VARIETY_ID = "CurrentWeedVarietyID";
	/**
	 * Returns 0 until an ID has been saved, so a 0 read here may mean the weed variety was never
	 * set.
	 */
	public int getCurrentWeedVarietyID(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_WEED_VARIETY_ID, 0);
		
	}
	
	public void setCurrentWeedVarietyID(int intCurrentWeedVarietyID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_WEED_VARIETY_ID, intCurrentWeedVarietyID);
		prefsEditor.commit();
	}
	
	
	/**
	 * Name half of the sprout entry. The ID, tray and slot that follow each have their own key and
	 * their own commit.
	 */
	public static final String PRESET_CURRENT_SPROUT_VARIETY_NAME = "CurrentSproutName";
	public String getCurrentSproutVarietyName(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SPROUT_VARIETY_NAME,"");
		
	}
	
	public void setCurrentSproutVarietyName(String strCurrentSproutName)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SPROUT_VARIETY_NAME, strCurrentSproutName);
		prefsEditor.commit();
	}
	
	/**
	 * Integer ID with default 0, read and written independently of the sprout name above.
	 */
	public static final String PRESET_CURRENT_SPROUT_VARIETY_ID = "CurrentSproutVarietyID";
	public int getCurrentSproutVarietyID(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SPROUT_VARIETY_ID, 0);
		
	}
	
	public void setCurrentSproutVarietyID(int intCurrentSproutVarietyID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SPROUT_VARIETY_ID, intCurrentSproutVarietyID);
		prefsEditor.commit();
	}
	
	
	/**
	 * The tray number and the slot number below together give one place. Setting tray 2 and slot 5
	 * takes two calls, and until both have committed a reader may see tray 2 with the old slot.
	 */
	public static final String PRESET_CURRENT_SPROUT_TRAY_NUM = "CurrentSproutTrayNum";
	public int getCurrentSproutTrayNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SPROUT_TRAY_NUM, 0);
		
	}
	
	/**
	 * Commits the tray alone. Call setCurrentSproutSlotNum as well when the slot changes with it.
	 */
	public void setCurrentSproutTrayNum(int intCurrentSproutTrayNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SPROUT_TRAY_NUM, intCurrentSproutTrayNum);
		prefsEditor.commit();
	}
	
	/**
	 * Integer with default 0. With no sprout place saved, both tray and slot read as 0.
	 */
	public static final String PRESET_CURRENT_SPROUT_SLOT_NUM = "CurrentSproutSlotNum";
	public int getCurrentSproutSlotNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SPROUT_SLOT_NUM, 0);
		
	}
	
	public void setCurrentSproutSlotNum(int intCurrentSproutSlotNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SPROUT_SLOT_NUM, intCurrentSproutSlotNum);
		prefsEditor.commit();
	}
	
	
	
	/**
	 * Seedling entries follow the sprout ones: a name defaulting to "", then an ID, a tray and a
	 * cell, each with its own key.
	 */
	public static final String PRESET_CURRENT_SEEDLING_VARIETY_NAME = "CurrentSeedlingName";
	public String getCurrentSeedlingVarietyName(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SEEDLING_VARIETY_NAME,"");
		
	}
	
	public void setCurrentSeedlingVarietyName(String strCurrentSeedlingName)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SEEDLING_VARIETY_NAME, strCurrentSeedlingName);
		prefsEditor.commit();
	}
	
	/**
	 * Integer ID with default 0, independent of the seedling name, so the two can fall out of step
	 * if only one setter is called.
	 */
	public static final String PRESET_CURRENT_SEEDLING_VARIETY_ID = "CurrentSeedlingVarietyID";
	public int getCurrentSeedlingVarietyID(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SEEDLING_VARIETY_ID, 0);
		
	}
	
	public void setCurrentSeedlingVarietyID(int intCurrentSeedlingVarietyID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SEEDLING_VARIETY_ID, intCurrentSeedlingVarietyID);
		prefsEditor.commit();
	}
	
	
	/**
	 * Tray half of the seedling place. A reader combining it with the cell number below sees 0 for
	 * both until anything has been saved.
	 */
	public static final String PRESET_CURRENT_SEEDLING_TRAY_NUM = "CurrentSeedlingTrayNum";
	public int getCurrentSeedlingTrayNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SEEDLING_TRAY_NUM, 0);
		
	}
	
	public void setCurrentSeedlingTrayNum(int intCurrentSeedlingTrayNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SEEDLING_TRAY_NUM, intCurrentSeedlingTrayNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Integer with default 0 and its own commit, so changing the tray and the cell takes two disk
	 * writes.
	 */
	public static final String PRESET_CURRENT_SEEDLING_CELL_NUM = "CurrentSeedlingCellNum";
	public int getCurrentSeedlingCellNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SEEDLING_CELL_NUM, 0);
		
	}
	
	public void setCurrentSeedlingCellNum(int intCurrentSeedlingCellNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SEEDLING_CELL_NUM, intCurrentSeedlingCellNum);
		prefsEditor.commit();
	}
	
	/**
	 * Tray number for the plant entry, stored apart from the sprout and seedling trays. Each stage
	 * has its own key text.
	 */
	public static final String PRESET_CURRENT_PLANT_TRAY_NUM = "CurrentPlantTrayNum";
	public int getCurrentPlantTrayNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_PLANT_TRAY_NUM, 0);
		
	}
	
	public void setCurrentPlantTrayNum(int intCurrentPlantTrayNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_PLANT_TRAY_NUM, intCurrentPlantTrayNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Integer with default 0, kept under "CurrentPlantPlotNum", separate from the "PlotNum" entry
	 * above.
	 */
	public static final String PRESET_CURRENT_PLANT_PLOT_NUM = "CurrentPlantPlotNum";
	public int getCurrentPlantPlotNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_PLANT_PLOT_NUM, 0);
		
	}
	
	public void setCurrentPlantPlotNum(int intCurrentPlantPlotNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_PLANT_PLOT_NUM, intCurrentPlantPlotNum);
		prefsEditor.commit();
	}
	
	
	
	
	
	
	
	
	/**
	 * Supply name with default "". The supply ID below is stored and committed separately.
	 */
	public static final String PRESET_CURRENT_SUPPLY_NAME = "CurrentSupplyName";
	public String getCurrentSupplyName(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SUPPLY_NAME,"");
		
	}
	
	public void setCurrentSupplyName(String strCurrentSupplyName)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SUPPLY_NAME, strCurrentSupplyName);
		prefsEditor.commit();
	}
	
	/**
	 * Integer ID with default 0, read by getCurrentSupplyID and replaced as a whole by
	 * setCurrentSupplyID.
	 */
	public static final String PRESET_CURRENT_SUPPLY_ID = "CurrentSupplyID";
	public int getCurrentSupplyID(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SUPPLY_ID, 0);
		
	}
	
	public void setCurrentSupplyID(int intCurrentSupplyID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SUPPLY_ID, intCurrentSupplyID);
		prefsEditor.commit();
	}
	
	
	
	
	
	
	
	
	/**
	 * List positions default to -1, not 0. A selection that was never saved therefore reads below
	 * every zero-based index, while 0 would be indistinguishable from the first index.
	 */
	public static final String PRESET_CURRENT_SEEDLIST_SELECTED_POS_NUM = "CurrentSeedlistSelectedPosNum";
	public int getCurrentSeedlistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SEEDLIST_SELECTED_POS_NUM, -1);
		
	}
	
	/**
	 * Saves the given position as it is. Storing -1 here makes the getter return the same value as
	 * when nothing was saved.
	 */
	public void setCurrentSeedlistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SEEDLIST_SELECTED_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * One of three separate positions for the seed lists: general, buy and sell. Each has its own
	 * key, so saving one leaves the other two unchanged.
	 */
	public static final String PRESET_CURRENT_BUYSEEDLIST_SELECT_POS_NUM = "CurrentBuySeedlistSelectedPosNum";
	public int getCurrentBuySeedlistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_BUYSEEDLIST_SELECT_POS_NUM, -1);
		
	}
	
	public void setCurrentBuySeedlistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_BUYSEEDLIST_SELECT_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Sell-side position with the same -1 default as the other two seed list positions.
	 */
	public static final String PRESET_CURRENT_SELLSEEDLIST_SELECTED_POS_NUM = "CurrentSellSeedlistSelectedPosNum";
	public int getCurrentSellSeedlistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SELLSEEDLIST_SELECTED_POS_NUM, -1);
		
	}
	
	public void setCurrentSellSeedlistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SELLSEEDLIST_SELECTED_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	
	
	/**
	 * Dialog type stored as text. Unlike the name getters, it falls back to "INFO" rather than "",
	 * so a reader gets a non-empty word unless "" was saved on purpose.
	 */
	public static final String PRESET_CURRENT_SEEDDIALOG_TYPE = "CurrentSeedDialogType";
	public String getCurrentSeedDialogType(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SEEDDIALOG_TYPE,"INFO");
		
	}
	
	/**
	 * Stores any string passed in. No check limits it to the words the getters use as defaults.
	 */
	public void setCurrentSeedDialogType(String strCurrentSeedDialogType)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SEEDDIALOG_TYPE, strCurrentSeedDialogType);
		prefsEditor.commit();
	}
	
	/**
	 * Falls back to "SELL" when unset. The value is kept apart from the dialog type above, so one
	 * can change without the other.
	 */
	public static final String PRESET_CURRENT_SEEDDIALOG_MERCHANT_TYPE = "CurrentSeedDialogMerchantType";
	public String getCurrentSeedDialogMerchantType(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SEEDDIALOG_MERCHANT_TYPE,"SELL");
		
	}
	
	public void setCurrentSeedDialogMerchantType(String strCurrentSeedDialogMerchantType)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SEEDDIALOG_MERCHANT_TYPE, strCurrentSeedDialogMerchantType);
		prefsEditor.commit();
	}
	
	
	
	
	/**
	 * The supply lists keep three positions, like the seed lists, each defaulting to -1 under its
	 * own key text.
	 */
	public static final String PRESET_CURRENT_SUPPLYLIST_SELECTED_POS_NUM = "CurrentSupplylistSelectedPosNum";
	public int getCurrentSupplylistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SUPPLYLIST_SELECTED_POS_NUM, -1);
		
	}
	
	public void setCurrentSupplylistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SUPPLYLIST_SELECTED_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Buy-side supply position. Its key text ends in "SelectedPosNum" even though the constant
	 * says SELECT, so only the string matters for storage.
	 */
	public static final String PRESET_CURRENT_BUYSUPPLYLIST_SELECT_POS_NUM = "CurrentBuySupplylistSelectedPosNum";
	public int getCurrentBuySupplylistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_BUYSUPPLYLIST_SELECT_POS_NUM, -1);
		
	}
	
	public void setCurrentBuySupplylistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_BUYSUPPLYLIST_SELECT_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Sell-side supply position, independent of the buy and general positions above.
	 */
	public static final String PRESET_CURRENT_SELLSUPPLYLIST_SELECTED_POS_NUM = "CurrentSellSupplylistSelectedPosNum";
	public int getCurrentSellSupplylistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SELLSUPPLYLIST_SELECTED_POS_NUM, -1);
		
	}
	
	public void setCurrentSellSupplylistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SELLSUPPLYLIST_SELECTED_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	

	/**
	 * Supply dialog type with the same "INFO" fallback as the seed dialog, stored under its own
	 * key.
	 */
	public static final String PRESET_CURRENT_SUPPLYDIALOG_TYPE = "CurrentSupplyDialogType";
	public String getCurrentSupplyDialogType(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SUPPLYDIALOG_TYPE,"INFO");
		
	}
	
	public void setCurrentSupplyDialogType(String strCurrentSupplyDialogType)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SUPPLYDIALOG_TYPE, strCurrentSupplyDialogType);
		prefsEditor.commit();
	}
	
	/**
	 * Defaults to "SELL", mirroring the seed and weed merchant types, each stored separately.
	 */
	public static final String PRESET_CURRENT_SUPPLYDIALOG_MERCHANT_TYPE = "CurrentSupplyDialogMerchantType";
	public String getCurrentSupplyDialogMerchantType(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SUPPLYDIALOG_MERCHANT_TYPE,"SELL");
		
	}
	
	public void setCurrentSupplyDialogMerchantType(String strCurrentSupplyDialogMerchantType)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SUPPLYDIALOG_MERCHANT_TYPE, strCurrentSupplyDialogMerchantType);
		prefsEditor.commit();
	}
	
	

	/**
	 * Weed list positions repeat the seed and supply pattern: three ints, each with default -1 and
	 * its own key.
	 */
	public static final String PRESET_CURRENT_WEEDLIST_SELECTED_POS_NUM = "CurrentWeedlistSelectedPosNum";
	public int getCurrentWeedlistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_WEEDLIST_SELECTED_POS_NUM, -1);
		
	}
	
	public void setCurrentWeedlistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_WEEDLIST_SELECTED_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Buy-side weed position. Saving it does not touch the sell-side value below.
	 */
	public static final String PRESET_CURRENT_BUYWEEDLIST_SELECT_POS_NUM = "CurrentBuyWeedlistSelectedPosNum";
	public int getCurrentBuyWeedlistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_BUYWEEDLIST_SELECT_POS_NUM, -1);
		
	}
	
	public void setCurrentBuyWeedlistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_BUYWEEDLIST_SELECT_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Sell-side weed position, with -1 returned before any save.
	 */
	public static final String PRESET_CURRENT_SELLWEEDLIST_SELECTED_POS_NUM = "CurrentSellWeedlistSelectedPosNum";
	public int getCurrentSellWeedlistSelectedPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_SELLWEEDLIST_SELECTED_POS_NUM, -1);
		
	}
	
	public void setCurrentSellWeedlistSelectedPosNum(int intCurrentPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_SELLWEEDLIST_SELECTED_POS_NUM, intCurrentPosNum);
		prefsEditor.commit();
	}
	
	
	
	/**
	 * Weed dialog type with default "INFO", stored apart from the seed and supply dialog types.
	 */
	public static final String PRESET_CURRENT_WEEDDIALOG_TYPE = "CurrentWeedDialogType";
	public String getCurrentWeedDialogType(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_WEEDDIALOG_TYPE,"INFO");
		
	}
	
	public void setCurrentWeedDialogType(String strCurrentWeedDialogType)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_WEEDDIALOG_TYPE, strCurrentWeedDialogType);
		prefsEditor.commit();
	}
	
	/**
	 * Weed merchant type with default "SELL", written and read on its own key.
	 */
	public static final String PRESET_CURRENT_WEEDDIALOG_MERCHANT_TYPE = "CurrentWeedDialogMerchantType";
	public String getCurrentWeedDialogMerchantType(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_WEEDDIALOG_MERCHANT_TYPE,"SELL");
		
	}
	
	public void setCurrentWeedDialogMerchantType(String strCurrentWeedDialogMerchantType)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_WEEDDIALOG_MERCHANT_TYPE, strCurrentWeedDialogMerchantType);
		prefsEditor.commit();
	}
	
		
	
	/**
	 * Gear supply type stored as text with default "NONE", a non-empty fallback like the dialog
	 * types.
	 */
	public static final String PRESET_CURRENT_GEARSUPPLY_TYPE = "CurrentGearSupplyType";
	public String getCurrentGearSupplyType(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_GEARSUPPLY_TYPE,"NONE");
		
	}
	
	public void setCurrentGearSupplyType(String strCurrentGearSupplyType)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_GEARSUPPLY_TYPE, strCurrentGearSupplyType);
		prefsEditor.commit();
	}
	
	
	/**
	 * This plot position is stored as a String, not an int, with default "NONE". Callers needing a
	 * number must convert it themselves, and parsing "NONE" as an int would fail.
	 */
	public static final String PRESET_CURRENT_GIZMO_PLOT_POSITION = "CurrentGizmoPlotPosition";
	public String getCurrentGizmoPlotPosition(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_GIZMO_PLOT_POSITION,"NONE");
		
	}
	
	public void setCurrentGizmoPlotPosition(String strCurrentGizmoPlotPosition)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_GIZMO_PLOT_POSITION, strCurrentGizmoPlotPosition);
		prefsEditor.commit();
	}
	
	
	/**
	 * The key text is "CurrentGearStipSupplyID", and that exact string is what is stored. Defaults
	 * to -1, unlike the 0 default of the variety and supply IDs.
	 */
	public static final String PRESET_CURRENT_GEARSTRIPSUPPLYID = "CurrentGearStipSupplyID";
	public int getCurrentGearStripSupplyID(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_GEARSTRIPSUPPLYID, -1);
		
	}
	
	public void setCurrentGearStripSupplyID(int intCurrentGearStripSupplyID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_GEARSTRIPSUPPLYID, intCurrentGearStripSupplyID);
		prefsEditor.commit();
	}
	
	
	/**
	 * Integer ID with default -1, stored separately from the strip supply ID above.
	 */
	public static final String PRESET_CURRENT_GEARSELECTOR_SUPPLYID = "CurrentGearSelectorSupplyID";
	public int getCurrentGearSelectorSupplyID(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_GEARSELECTOR_SUPPLYID, -1);
		
	}
	
	public void setCurrentGearSelectorSupplyID(int intCurrentGearSelectorSupplyID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_GEARSELECTOR_SUPPLYID, intCurrentGearSelectorSupplyID);
		prefsEditor.commit();
	}
	
	
	/**
	 * The selector list position is read through getCurrentGearSelectorSelectPosNum, whose name
	 * differs from the constant's. Like the other list positions, it defaults to -1.
	 */
	public static final String PRESET_CURRENT_GEARSELECTORLIST_SELECT_POS_NUM = "CurrentGearSelectorListSelectedPosNum";
	public int getCurrentGearSelectorSelectPosNum(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_GEARSELECTORLIST_SELECT_POS_NUM, -1);
		
	}
	
	public void setCurrentGearSelectorSelectPosNum(int intCurrentGearSelectorSelectPosNum)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_GEARSELECTORLIST_SELECT_POS_NUM, intCurrentGearSelectorSelectPosNum);
		prefsEditor.commit();
	}
	
	
	/**
	 * Plot and plant factors all default to -1 rather than 0, so a factor that was never saved can
	 * be told apart from a saved 0. A saved -1 still reads the same as no value.
	 */
	public static final String PRESET_CURRENT_PLOT_HYDRO_FACTOR = "CurrentPlotHydroFactor";
	public int getCurrentPlotHydroFactor(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_PLOT_HYDRO_FACTOR, -1);
		
	}
	
	/**
	 * Stores the factor exactly as passed. Any scaling or clamping is left to callers.
	 */
	public void setCurrentPlotHydroFactor(int intCurrentPlotHydroFactor)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_PLOT_HYDRO_FACTOR, intCurrentPlotHydroFactor);
		prefsEditor.commit();
	}
	
	
	/**
	 * Light factor for the plot, with default -1, kept apart from the hydro factor above.
	 */
	public static final String PRESET_CURRENT_PLOT_LIGHT_FACTOR = "CurrentPlotLightFactor";
	public int getCurrentPlotLightFactor(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_PLOT_LIGHT_FACTOR, -1);
		
	}
	
	public void setCurrentPlotLightFactor(int intCurrentPlotLightFactor)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_PLOT_LIGHT_FACTOR, intCurrentPlotLightFactor);
		prefsEditor.commit();
	}
	
	/**
	 * Plant-level hydro factor with its own key. It does not change when the plot-level factor is
	 * saved.
	 */
	public static final String PRESET_CURRENT_PLOT_PLANTS_HYDRO_FACTOR = "CurrentPlotPlantsHydroFactor";
	public int getCurrentPlotPlantsHydroFactor(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_PLOT_PLANTS_HYDRO_FACTOR, -1);
		
	}
	
	public void setCurrentPlotPlantsHydroFactor(int intCurrentPlotPlantsHydroFactor)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_PLOT_PLANTS_HYDRO_FACTOR, intCurrentPlotPlantsHydroFactor);
		prefsEditor.commit();
	}
	
	
	/**
	 * Plant-level light factor with default -1, the last of the four factor entries.
	 */
	public static final String PRESET_CURRENT_PLOT_PLANTS_LIGHT_FACTOR = "CurrentPlotPlantsLightFactor";
	public int getCurrentPlotPlantsLightFactor(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_PLOT_PLANTS_LIGHT_FACTOR, -1);
		
	}
	
	public void setCurrentPlotPlantsLightFactor(int intCurrentPlotPlantsLightFactor)
	{
		
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_PLOT_PLANTS_LIGHT_FACTOR, intCurrentPlotPlantsLightFactor);
		prefsEditor.commit();
	}
	
	
	
	
	/**
	 * Dialog type for the sprout and seedling stage, stored as text with default "NONE" rather
	 * than the "INFO" used by the other dialog types.
	 */
	public static final String PRESET_CURRENT_SPROUTSEEDLING_DIALOG_TYPE = "CurrentSproutSeedlingDialogType";
	public String getCurrentSproutSeedlingDialogType(){
		return mContext
		.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE) 
		.getString(PRESET_CURRENT_SPROUTSEEDLING_DIALOG_TYPE,"NONE");
		
	}
	
	public void setCurrentSproutSeedlingDialogType(String strCurrentSproutSeedlingDialogType)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString(PRESET_CURRENT_SPROUTSEEDLING_DIALOG_TYPE, strCurrentSproutSeedlingDialogType);
		prefsEditor.commit();
	}
	
	
	/**
	 * Location ID with default -1, so a game that has never chosen a location reads -1 rather than
	 * 0.
	 */
	public static final String PRESET_CURRENT_LOCATIONID = "CurrentLocationID";
	public int getCurrentLocationID(){
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		
		return myPrefs.getInt(PRESET_CURRENT_LOCATIONID, -1);
		
	}
	
	/**
	 * Replaces the saved location and commits at once, making the new ID visible to any later
	 * getCurrentLocationID call, even after a restart.
	 */
	public void setCurrentLocationID(int intCurrentLocationID)
	{
		SharedPreferences myPrefs = mContext.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE); 
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt(PRESET_CURRENT_LOCATIONID, intCurrentLocationID);
		prefsEditor.commit();
	}
	
	
}
