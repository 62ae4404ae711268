/*
 * Shows the grow store screen: a list of supplies the store sells and a list built from the
 * player's own supply inventory for selling back. onCreate picks a layout from the screen size, or
 * shows a closing dialog when none fits. setContentViewMain then starts two background loaders
 * that fetch XML, turn each item into a map of strings and hand a SupplyInventoryAdapter to the
 * matching ListView. Tapping a row records BUY or SELL in the StateManager and clears the other
 * list's selection. When the merchant dialog returns an amount, onActivityResult sends a buy or
 * sell request whose reply reloads the sell list.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every lower navigation button uses this activity as its listener, so all navigation goes through
 * the single onClick switch.
 */
public class GrowStoreMain extends Activity implements View.OnClickListener {	
	/**
	 * Stays 0 when no layout matches the screen; onCreate and onResume both test for 0 to skip all
	 * setup.
	 */
	private int RunLayout = 0;
	private int width;
	private int height;
	StateManager mStateManager;
	ListView itemBuyList = null;
	ListView itemSellList = null;
	ImageSwitchBox mImageSwitchBox = new ImageSwitchBox();
	/**
	 * Passed to the adapters together with GrowStoreMain.this, so both arguments refer to this
	 * same instance.
	 */
	Activity mActivity = this;
	TopInfoBar mTopInfoBar = new TopInfoBar(this);
	
	//Request code for the merchant dialog result.
	static final int MERCHANT_DIALOG_REQUEST = 99001;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //This code determines the current screen size of the phone.
        //It will quit if the screen size is not recognized.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        // Exact checks: 320x480 gets the 480 layout, 480x800 the 800 one, 480x854 the 854 one, and
        // widths over 480 the large one. Sizes such as 480x640 or 400x800 leave RunLayout at 0.
        if (width<=320){
        	RunLayout = R.layout.growstoremain_480;
        	}
        if (width==480){
        	if (height==800){
        		RunLayout = R.layout.growstoremain_800;
        		}
        	if (height==854){
        		RunLayout = R.layout.growstoremain_854;
        		}
        	}
        if (width>480){
        	RunLayout = R.layout.growstoremain_large_rez;
        	}
        // Unsupported screens get a blank view and a dialog whose OK button finishes the activity.
        if(RunLayout == 0){
        	setContentView(R.layout.blank);
        	displayDialog("This device is not supported.", true);
        	return;
        	}

		// Created only after the size check, so on unsupported screens mStateManager stays null;
		// the URL builders and onResume depend on it being set.
		mStateManager = new StateManager(this);
		
        Initializer();
    }
    
	public void onPause() {
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		if (RunLayout == 0) return; // no layout: only the closing dialog shows
        mTopInfoBar.loadProfileByNickname();
        // -1 means no row is selected, so a selection does not carry over after the screen is left
        // and resumed.
        mStateManager.setCurrentBuySupplylistSelectedPosNum(-1);
        mStateManager.setCurrentSellSupplylistSelectedPosNum(-1);
	}
	
	private void Initializer() {
        
        setContentViewMain(RunLayout);
              
        // Only 800-pixel-high screens get this background, cut as the 480x800 region at the
        // image's top-left corner.
        if(height == 800){
        	TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
    		Bitmap croppedBitmap = Bitmap.createBitmap(
    				   BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_growstore)), 
    				   0, 0, 480, 800);
    		Drawable bmd = new BitmapDrawable(croppedBitmap);
    		mLayout.setBackgroundDrawable(bmd);
        	}
		}
    
    /**
     * The lists must be found before SynchItemLists runs, because the loaders' onPostExecute
     * writes adapters into itemBuyList and itemSellList.
     */
    public void setContentViewMain(int LayoutResource) {
		setContentView(LayoutResource);
		itemBuyList = (ListView) findViewById(R.id.ItemBuyList);
		itemSellList = (ListView) findViewById(R.id.ItemSellList);
		
		SynchItemLists();
		
		setLowerNavOnClickListeners();
		mTopInfoBar.loadProfileByNickname();
	}

	private void setLowerNavOnClickListeners() {
		Button btnReturnToStreet = (Button) findViewById(R.id.ReturnToStreetButton);
		btnReturnToStreet.setOnClickListener(this);

		Button btnNBMyFarm = (Button) findViewById(R.id.NBMyFarmButton);
		btnNBMyFarm.setOnClickListener(this);

		Button btnNBWeedMarket = (Button) findViewById(R.id.NBWeedMarketButton);
		btnNBWeedMarket.setOnClickListener(this);

		Button btnNBGrowStore = (Button) findViewById(R.id.NBGrowStoreButton);
		btnNBGrowStore.setOnClickListener(this);

		Button btnNBSeedExchange = (Button) findViewById(R.id.NBSeedExchangeButton);
		btnNBSeedExchange.setOnClickListener(this);

		Button btnNBGrowClub = (Button) findViewById(R.id.NBGrowClubButton);
		btnNBGrowClub.setOnClickListener(this);

		Button btnNBRealEstateOffice = (Button) findViewById(R.id.NBRealEstateOfficeButton);
		btnNBRealEstateOffice.setOnClickListener(this);
	}

	/**
	 * Each destination starts its activity and then finishes this one. The grow store button
	 * starts a fresh instance of this screen, which fetches both lists again. Return to street
	 * only finishes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NBMyFarmButton:
			Intent intent_benchfarmer = new Intent(this, MyFarmMain.class);
			startActivity(intent_benchfarmer);
			finish();
			break;
		case R.id.NBWeedMarketButton:
			Intent intent_shop = new Intent(this, WeedMarketMain.class);
			startActivity(intent_shop);
			finish();
			break;
		case R.id.NBGrowClubButton:
			Intent intent_growclub = new Intent(this, GrowClubMain.class);
			startActivity(intent_growclub);
			finish();
			break;
		case R.id.NBSeedExchangeButton:
			Intent intent_exchange = new Intent(this, SeedExchangeMain.class);
			startActivity(intent_exchange);
			finish();
			break;
		case R.id.NBRealEstateOfficeButton:
			Intent intent_realestate = new Intent(this, RealestateMain.class);
			startActivity(intent_realestate);
			finish();
			break;
		case R.id.NBGrowStoreButton:
			Intent intent_growstore = new Intent(this, GrowStoreMain.class);
			startActivity(intent_growstore);
			finish();
			break;
		case R.id.ReturnToStreetButton:
			finish();
			break;

		}
	}

	/**
	 * With endFlag true, OK closes the whole activity; with false it just dismisses. Because
	 * setCancelable(false) is set, the back key cannot close the dialog either way.
	 */
	private void displayDialog(String message, boolean endFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(endFlag){
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					GrowStoreMain.this.finish();
				}
			});
		}else{
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Both loaders run at once and fill their lists in whichever order they finish. A bad URL
	 * shows a toast and that list stays empty.
	 */
	private void SynchItemLists() {
		String SeedBuyURLString = BuildGetBuySupplyURL();
		String SeedSellURLString = BuildGetSellSupplyURL();

		try {
			new XMLSupplyBuyListLoader().execute(new URL(
					SeedBuyURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}

		try {
			new XMLSupplySellListLoader().execute(new URL(
					SeedSellURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only the nickname is percent-encoded, so a nickname such as "Green Thumb" is sent as
	 * "Green%20Thumb".
	 */
	private String BuildGetSellSupplyURL() {
		String strNickname = mStateManager.getCurrentNickname();
		String URLBase = "http://www.plantsim.example/profileservices/WS_GetSupplyInventoryByNickname.aspx?nickname=";
		return URLBase + Uri.encode(strNickname);
	}
	
	private String BuildGetBuySupplyURL() {
		String URLBase = "http://www.plantsim.example/WS_GetSupplyBuyList.aspx";
		return URLBase;
	}
	
	/**
	 * The buy request is parsed by the sell-list loader, so the reply replaces the sell list's
	 * adapter, and the buy list is left as it was.
	 */
	private void BuyItem(String stritemID, String strAmount, String strPrice) {
		// Runs on return from the Item Dialog
		String BuyItemURLString = BuildBuyItemURL(stritemID, strAmount, strPrice);

		try {
			new XMLSupplySellListLoader().execute(new URL(
					BuyItemURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
	
	}
		
	/**
	 * Only the nickname is encoded. The key, item id, amount and price are appended as they are,
	 * and the price is the total computed in onActivityResult.
	 */
	private String BuildBuyItemURL(String stritemID, String strAmount, String strPrice) {
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String URLBase = "http://www.plantsim.example/merchantservices/WS_BuyItemByNickname.aspx?";
		URLBase += "wfkey=" + strWFKey;
		URLBase += "&nickname=" + Uri.encode(strNickname);
		URLBase += "&itemtype=SUPPLY";
		URLBase += "&itemid=" + stritemID;
		URLBase += "&amount=" + strAmount;
		URLBase += "&price=" + strPrice;
		return URLBase;
	}
	
	/**
	 * Like BuyItem, the reply is parsed as a sell list and replaces the sell list's adapter.
	 */
	private void SellItem(String stritemID, String strAmount, String strPrice) {
		// Runs on return from the Item Dialog
		String SellItemURLString = BuildSellItemURL(stritemID, strAmount, strPrice);

		try {
			new XMLSupplySellListLoader().execute(new URL(
					SellItemURLString));
		} catch (MalformedURLException e) {
			Toast.makeText(getBaseContext(), "Failed to Load XML",
					Toast.LENGTH_SHORT).show();
		}
	
	}
	
	private String BuildSellItemURL(String stritemID, String strAmount, String strPrice) {
		String strNickname = mStateManager.getCurrentNickname();
		String strWFKey = mStateManager.getWFKey();
		String URLBase = "http://www.plantsim.example/merchantservices/WS_SellItemByNickname.aspx?";
		URLBase += "wfkey=" + strWFKey;
		URLBase += "&nickname=" + Uri.encode(strNickname);
		URLBase += "&itemtype=SUPPLY";
		URLBase += "&itemid=" + stritemID;
		URLBase += "&amount=" + strAmount;
		URLBase += "&price=" + strPrice;
		return URLBase;
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A dialog closed with back returns no data
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		Bundle extras = intent.getExtras();
		// Only MERCHANT_DIALOG_REQUEST is handled; any other request code falls through with no
		// action.
		switch (requestCode) {
		case MERCHANT_DIALOG_REQUEST:
			// This is the return of the merchant item dialog.
			String ItemIDString = extras.getString("SupplyID");
			String AmountString = extras.getString("ReturnValue");
			// A missing or non-numeric UnitPrice or ReturnValue makes parseInt throw
			// NumberFormatException. For example, UnitPrice "25" and ReturnValue "3" give the
			// total "75".
			int intUnitPrice = Integer.parseInt(extras.getString("UnitPrice"));
			int intAmount = Integer.parseInt(AmountString);
			String TotalPriceString = String
					.valueOf(intUnitPrice * intAmount);
			// An amount of 0 or less sends nothing and leaves the profile bar as it is.
			if (intAmount > 0) {
				// The type comes from the last row tapped: "BUY" from the buy list, "SELL" from
				// the sell list. Any other value sends no request.
				if ("BUY".equals(mStateManager.getCurrentSupplyDialogMerchantType())) {
					BuyItem(ItemIDString, AmountString, TotalPriceString);
				}
				if ("SELL".equals(mStateManager.getCurrentSupplyDialogMerchantType())) {
					SellItem(ItemIDString, AmountString, TotalPriceString);
				}
				// Runs right after the request has been started, not after it finishes.
				mTopInfoBar.loadProfileByNickname();
			}
			break;
		}
	}

	/**
	 * Each instance holds its own parse state, and an AsyncTask runs only once, so every request
	 * creates a new loader.
	 */
	private class XMLSupplyBuyListLoader extends
			AsyncTask<URL, String, String> {
		/**
		 * mylist collects finished rows; map is the row being filled; mapfield counts nothing and
		 * only marks which tag was read last.
		 */
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		int mapfield = 0;
		String strItemImageResourceID="";

		@Override
		protected String doInBackground(URL... params) {
			try {
				// Set up XML reader
				URL url = params[0];
				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				
				// Auto-detect the encoding from the stream
				parser.setInput(url.openStream(), null);
				int parserEvent = parser.getEventType();

				// This section reads the XML document and pulls the supply
				// information out as STRINGS

				publishProgress("Parsing...");

				// Every START_TAG whose name matches nothing, including the root and container
				// elements, is skipped. For a matched tag, parser.next() moves onto its text, and
				// the next() at the end of the loop moves past it.
				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					switch (parserEvent) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if(tag.equals("SupplyID")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "SupplyID = " + parser
									.getText());
						    map.put("SupplyID", parser.getText());
							mapfield=1;
						}
						if(tag.equals("SupplyName")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "SupplyName = " + parser
									.getText());
						    map.put("SupplyName", parser.getText());
						    // Store stock shows as "UNLIMITED" in the amount column, and it is set
						    // when the name is read instead of from the XML.
						    map.put("Amount", "UNLIMITED");
							mapfield=2;
						}
						if(tag.equals("SupplyTypeCategory")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "SupplyTypeCategory = " + parser
									.getText());
						    map.put("SupplyTypeCategory", parser.getText());
							mapfield=3;
						}
						if(tag.equals("BuyPrice")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "BuyPrice = " + parser
									.getText());
						    map.put("BuyPrice", parser.getText());
							mapfield=4;
						}
						if(tag.equals("ImageID")){
							//gets contents of tag
							parser.next();
				    		Log.e("XMLList", "ImageID = " + parser
									.getText());
				    		// Stores whatever ItemImageSwitchBox returns for the raw ImageID text
				    		// under the key "ItemImage".
				    		strItemImageResourceID = mImageSwitchBox.ItemImageSwitchBox(parser.getText());
						    map.put("ItemImage", strItemImageResourceID);
							mapfield=5;
						}
						break;
					}
					// Only the ImageID tag sets 5, so a row is closed when ImageID is read. Fields
					// read before it go into that row; fields read after it start the next row's
					// map. A trailing item with no ImageID is never added.
					if(mapfield == 5){
						mylist.add(map);
						map = new HashMap<String, String>();
						mapfield = 0;
					}
					parserEvent = parser.next();
				}
			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure.";
			}
			// Keys map in order to the view ids below: image, name, category, BuyPrice to the
			// price cell, and Amount to the available cell.
			String[] fieldData = new String[] {"ItemImage", "SupplyName", "SupplyTypeCategory", "BuyPrice", "Amount"};
			// Written from the background thread before the adapter is built.
			mStateManager.setCurrentSupplyDialogType("MERCHANT");
			buysupplyitemadapter = new SupplyInventoryAdapter(
				mActivity,
				GrowStoreMain.this,
				mylist, //Array List
				R.layout.supplyinventory_row, //Layout for row
				fieldData, //String array
				new int[] {R.id.ItemImage, R.id.Supply_Name_Cell, R.id.Supply_Type_Category_Cell, R.id.Price_Amount_Cell, R.id.Available_Amount_Cell}); //Added to views
			return "Done...";
		}
		SupplyInventoryAdapter buysupplyitemadapter;
		@Override
		protected void onCancelled() {
			Log.e("Net", "Async task Cancelled");
		}

		@Override
		protected void onPostExecute(String result) {
			// Green while a load runs and black once it ends. The two loaders share this
			// indicator, so whichever finishes first turns it black.
			mTopInfoBar.UpdateTrafficMonitor("black");
			// Runs on the UI thread, where the adapter built in the background is attached to the
			// view.
			itemBuyList.setAdapter(buysupplyitemadapter);
			itemBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// A tap only highlights the row and sets the merchant type.
					buysupplyitemadapter.setSelectedPosition(position);
					mStateManager.setCurrentSupplyDialogMerchantType("BUY");
					// Buy and sell selections exclude each other: choosing here resets the sell
					// list's stored position and its adapter highlight.
					mStateManager.setCurrentSellSupplylistSelectedPosNum(-1);
					SupplyInventoryAdapter sellAdapter = (SupplyInventoryAdapter)itemSellList.getAdapter();
					if (sellAdapter != null) {
						sellAdapter.setSelectedPosition(-1);
					}
				}
			});
		}

		@Override
		protected void onPreExecute() {
			mTopInfoBar.UpdateTrafficMonitor("green");
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Parses like the buy loader but expects six tags per item, reading Amount from the XML, and
	 * its result fills itemSellList.
	 */
	private class XMLSupplySellListLoader extends
			AsyncTask<URL, String, String> {
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		int mapfield = 0;
		String strItemImageResourceID="";

		@Override
		protected String doInBackground(URL... params) {
			try {
				// Set up XML reader
				URL url = params[0];
				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				
				// Auto-detect the encoding from the stream
				parser.setInput(url.openStream(), null);
				int parserEvent = parser.getEventType();

				// This section reads the XML document and pulls the supply
				// information out as STRINGS

				publishProgress("Parsing...");

				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					switch (parserEvent) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if(tag.equals("SupplyID")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "SupplyID = " + parser
									.getText());
						    map.put("SupplyID", parser.getText());
							mapfield=1;
						}
						if(tag.equals("SupplyName")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "SupplyName = " + parser
									.getText());
						    map.put("SupplyName", parser.getText());
							mapfield=2;
						}
						if(tag.equals("BuyPrice")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "BuyPrice = " + parser
									.getText());
						    map.put("BuyPrice", parser.getText());
							mapfield=3;
						}
						// The player's held quantity is read here, and the amount column shows it.
						if(tag.equals("Amount")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "Amount = " + parser
									.getText());
						    map.put("Amount", parser.getText());
							mapfield=4;
						}
						if(tag.equals("SupplyTypeCategory")){
							//gets contents of tag
							parser.next();
							Log.e("XMLList", "SupplyTypeCategory = " + parser
									.getText());
						    map.put("SupplyTypeCategory", parser.getText());
						    // Stored under "Available", a key that fieldData does not list, so it
						    // is not bound to any view.
						    map.put("Available", "UNLIMITED");
							mapfield=5;
						}						
						if(tag.equals("ImageID")){
							//gets contents of tag
							parser.next();
				    		Log.e("XMLList", "ImageID = " + parser
									.getText());
				    		strItemImageResourceID = mImageSwitchBox.ItemImageSwitchBox(parser.getText());
						    map.put("ItemImage", strItemImageResourceID);
							mapfield=6;
						}
						break;
					}
					// ImageID sets 6, so as in the buy loader the row closes when ImageID is read,
					// whatever the order of the other tags.
					if(mapfield == 6){
						mylist.add(map);
						map = new HashMap<String, String>();
						mapfield = 0;
					}
					parserEvent = parser.next();
				}
			} catch (Exception e) {
				Log.e("Net", "Failed in parsing XML", e);
				return "Finished with failure.";
			}
			// Same keys and views as the buy list, so BuyPrice also fills the price cell for held
			// items.
			String[] fieldData = new String[] {"ItemImage", "SupplyName", "SupplyTypeCategory", "BuyPrice", "Amount"};
			mStateManager.setCurrentSupplyDialogType("MERCHANT");
			sellsupplyitemadapter = new SupplyInventoryAdapter(
				mActivity,
				GrowStoreMain.this,
				mylist, //Array List
				R.layout.supplyinventory_row, //Layout for row
				fieldData, //String array
				new int[] {R.id.ItemImage, R.id.Supply_Name_Cell, R.id.Supply_Type_Category_Cell, R.id.Price_Amount_Cell, R.id.Available_Amount_Cell}); //Added to views
			return "Done...";
		}
		SupplyInventoryAdapter sellsupplyitemadapter;
		@Override
		protected void onCancelled() {
			Log.e("Net", "Async task Cancelled");
		}

		@Override
		protected void onPostExecute(String result) {
			mTopInfoBar.UpdateTrafficMonitor("black");
			itemSellList.setAdapter(sellsupplyitemadapter);
			itemSellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Mirrors the buy list: sets "SELL" and clears the buy list's stored position
					// and highlight.
					sellsupplyitemadapter.setSelectedPosition(position);
					mStateManager.setCurrentSupplyDialogMerchantType("SELL");
					mStateManager.setCurrentBuySupplylistSelectedPosNum(-1);
					SupplyInventoryAdapter buyAdapter = (SupplyInventoryAdapter)itemBuyList.getAdapter();
					if (buyAdapter != null) {
						buyAdapter.setSelectedPosition(-1);
					}
				}
			});
		}

		@Override
		protected void onPreExecute() {
			mTopInfoBar.UpdateTrafficMonitor("green");
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	
}
