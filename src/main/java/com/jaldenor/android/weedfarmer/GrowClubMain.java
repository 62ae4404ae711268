/*
 * Shows the grow club chat screen: it picks a layout from the screen size, loads the latest chat
 * lines from a web service into a list, and posts new lines typed by the user. onCreate picks the
 * layout, and Initializer then inflates it through setContentViewMain, which wires the buttons and
 * starts the first list load. Sending runs XMLChatLoader, whose completion clears the input and
 * reloads the list through XMLChatListLoader. At the same time, BackgroundCounter keeps the send
 * button disabled for a few seconds. Lower navigation buttons start another screen and finish this
 * one.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GrowClubMain extends Activity implements View.OnClickListener {

	
	/**
	 * Layout resource chosen in onCreate; 0 means the screen size is unsupported, and onResume
	 * checks for it.
	 */
	private int						RunLayout;
	/**
	 * Set in setContentViewMain before any list load starts, so XMLChatListLoader.onPostExecute
	 * always finds it.
	 */
	ListView 						chatItemList;	
	private Activity 				mActivity;
	/**
	 * Chooses the send or reload image when the timer ends with empty input; every path in this
	 * class resets it to 0.
	 */
	private int 					mSendMode;	
	ImageSwitchBox					mImageSwitchBox;
	TopInfoBar						mTopInfoBar;
	StateManager					mStateManager;
	/**
	 * Last ChatOK text from the add-chat response; it is written on the background thread of
	 * XMLChatLoader.
	 */
	private String					globalChatOK;
	private int						width;
	private int						height;
	
	/**
	 * The helpers are built here, so they receive this activity before onCreate has run.
	 */
	public GrowClubMain()
	{
		RunLayout = 0;
		chatItemList = null;
		mActivity = this;
		mSendMode = 0;
		mImageSwitchBox = new ImageSwitchBox();
		mTopInfoBar = new TopInfoBar(this);
		mStateManager = new StateManager(this);
	}	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().getAttributes();
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        
        // Check the device's screen parameters and configure layout accordingly
        
        width = d.getWidth();
        height = d.getHeight();
        
        // Each check can overwrite RunLayout. For example, 480x854 gives growclubmain_854, 320
        // wide gives growclubmain_480, and 600 wide gives the large layout. A width of 400, or
        // 480x600, matches no check and leaves RunLayout at 0.
        if(width <= 320) RunLayout = R.layout.growclubmain_480;
        
        if(width == 480)
        {
        	if(height == 800){ RunLayout = R.layout.growclubmain_800; }
        	if(height == 854){ RunLayout = R.layout.growclubmain_854; }
        }
        
        if(width > 480) RunLayout = R.layout.growclubmain_large_rez;   
        	        
        if(RunLayout == 0)
        {
        		// We need to put a blank screen in, because it is now a dialog.
        	    setContentView(R.layout.blank);
        	    // With endFlag true, pressing OK finishes the activity; returning here skips
        	    // Initializer, so no views are looked up in the blank layout.
        	    displayDialog("This device is not supported.", true);        	    
        	    return;
        }
        
        Initializer();
    }
    
	@Override
		public void onPause() {
			
			super.onPause();
		
		}
	
	@Override
		public void onResume() {
			
			super.onResume();
			if (RunLayout == 0) return; // no layout: only the closing dialog shows
			
			// On first start this runs after setContentViewMain has already loaded the profile
			// once, so the profile is loaded twice.
			mTopInfoBar.loadProfileByNickname();
	    
		}     
	
	private void Initializer()
	{
        
        // Must run first, because the crop below looks up MainScreenTable in the inflated layout.
        setContentViewMain(RunLayout);
        
        // Crop the background graphic to 480 x 800 on 800 pixel high screens.
    	if(height == 800)
    	{
    			TableLayout mLayout;
    			Bitmap croppedBitmap;
    			Drawable bmd;
    			mLayout = (TableLayout)findViewById(R.id.MainScreenTable);
    			// Keeps only the top-left 480x800 region of the decoded background; createBitmap
    			// throws if the decoded image is smaller than that.
    			croppedBitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_growclub)), 0, 0, 480, 800);
    			bmd = new BitmapDrawable(croppedBitmap);
    			mLayout.setBackgroundDrawable(bmd); 
    	}
    	
	}    
    
    public void setContentViewMain(int LayoutResource) {

    	    // setContentView must come before every findViewById below, or those lookups return
    	    // null.
    	    setContentView(LayoutResource);
    	    
    	    mTopInfoBar.loadProfileByNickname();
    	    
    		// Content Specific Stuff
            chatItemList = (ListView)findViewById(R.id.ChatLogList);            
    	    // Starts the asynchronous chat load; its result is applied to chatItemList later, on
    	    // the UI thread.
    	    SynchItemLists();
    	
    	    // Standard Stuff    		
    		setLowerNavOnClickListeners();        
            EditText etChatEditText = (EditText) findViewById(R.id.chatEditText);
            etChatEditText.setOnClickListener(this);        
            ImageView btnSendChat = (ImageView) findViewById(R.id.SendChatButton);
            // The button starts with the reload image because the input is empty after inflation.
            btnSendChat.setBackgroundResource(R.drawable.button_chat_reload);		
    		btnSendChat.setOnClickListener(this);
    }	    
    
    private void setLowerNavOnClickListeners()
    {
        // Standard stuff	    	
        Button btnReturnToStreet = (Button) findViewById(R.id.NBStreet);	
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
	 * With empty text this only reloads the list; otherwise it posts the text, and the list
	 * reloads after the post completes. In both cases the send button is disabled until the
	 * counter fires.
	 */
	public void SubmitChatText()
	{
        EditText etChatEditText = (EditText) findViewById(R.id.chatEditText);
        String strChattext = etChatEditText.getText().toString().trim();

        // Hide the Keyboard when user hits send.
        InputMethodManager mgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(mgr!=null)
        {
            // Hides the soft keyboard that is attached to the chat field's window.
            mgr.hideSoftInputFromWindow(etChatEditText.getWindowToken(), 2);
        } 
        
		ImageView btnSendChat = (ImageView) findViewById(R.id.SendChatButton);
		// use a blank button image during the reload delay to prevent multiple messages.
		btnSendChat.setBackgroundResource(R.drawable.chat_blank_button);
		// The button stays unclickable until ProcessChatTimerOff runs about four seconds later,
		// which stops repeated sends.
		btnSendChat.setClickable(false);		
		
		ChatCounter();
		
        // If there is nothing to chat then only refresh the list
        if(strChattext.compareTo("") == 0)
        {
        	SynchItemLists();
        }
        else
        {
            // If the nickname or key is empty this returns NICKNAME_ERROR. new URL then throws
            // MalformedURLException because the string has no protocol, so the user sees the toast
            // and nothing is sent.
            String URLString = BuildSubmitChatHTTPURL();
            try
            {
            	new XMLChatLoader().execute(new URL(URLString));
            } 
            catch (MalformedURLException e) 
            {
					Toast.makeText(this.getBaseContext(), 
							"Failed to Load XML",
							Toast.LENGTH_SHORT).show();
			}
        }        
	}
	
	public void ChatCounter()
	{
		 BackgroundCounter mycounter = new BackgroundCounter();
		 // 4 becomes 4000 ms of sleep in BackgroundCounter.doInBackground.
		 mycounter.execute(4);		
	}
	
    
    /**
     * Runs on the UI thread via BackgroundCounter.onProgressUpdate, once per send. It re-enables
     * the button and shows the send image if text is waiting; with empty text it shows the reload
     * image while mSendMode is 0.
     */
    public void ProcessChatTimerOff()
    {
        EditText etChatEditText = (EditText) findViewById(R.id.chatEditText);
        String strChattext = etChatEditText.getText().toString().trim();
        
        ImageView btnSendChat = (ImageView) findViewById(R.id.SendChatButton);
        btnSendChat.setClickable(true);
        
        if(strChattext.compareTo("") == 0)
        {
        	if(mSendMode == 0)
            	btnSendChat.setBackgroundResource(R.drawable.button_chat_reload);
        	else
        		btnSendChat.setBackgroundResource(R.drawable.button_chat_send);
        }
        else
        {
        	btnSendChat.setBackgroundResource(R.drawable.button_chat_send);
        }  
        
        btnSendChat.setOnClickListener(this);
        mSendMode = 0;
    }    
	
	/**
	 * Returns either the full add-chat request URL or the marker NICKNAME_ERROR, which
	 * SubmitChatText passes to new URL unchanged.
	 */
	public String BuildSubmitChatHTTPURL()
	{	
		String strReturnVal = "";
		String strNickname = mStateManager.getCurrentNickname();		
		String strWFKey = mStateManager.getWFKey();
        EditText etChatEditText = (EditText) findViewById(R.id.chatEditText);
        String strChattext = etChatEditText.getText().toString().trim();
        
		if(!"".equals(strNickname) && !"".equals(strWFKey))
		{
			// Each value is URL-encoded with the single-argument URLEncoder.encode, which uses the
			// platform default charset; a space in the chat text becomes "+".
			strReturnVal = "http://gamehost.example/chatservices/WS_AddChatByNickname.aspx?wfkey=" + URLEncoder.encode(strWFKey) + "&nickname=" + URLEncoder.encode(strNickname) +"&chattext="+ URLEncoder.encode(strChattext);
		}
		else
		{
			strReturnVal = "NICKNAME_ERROR";
		}
		
		return strReturnVal;
	}		
    
	@Override
	public void onClick(View v) {
		// Each navigation case starts the target screen and finishes this one, so this screen does
		// not stay beneath it. The GrowClub case restarts this same screen, which reloads
		// everything.
		switch(v.getId())
		{
			// Lower Nav Bar
			case R.id.NBMyFarmButton:
				Intent myIntent = new Intent(this, MyFarmMain.class);
				startActivity(myIntent);
				finish();	
				break;
			case R.id.NBWeedMarketButton:
				myIntent = new Intent(this, WeedMarketMain.class);
				startActivity(myIntent);
				finish();
				break;
			case R.id.NBGrowClubButton:
				myIntent = new Intent(this, GrowClubMain.class);
				startActivity(myIntent);
				finish();	
				break;			
			case R.id.NBSeedExchangeButton:
				myIntent = new Intent(this, SeedExchangeMain.class);
				startActivity(myIntent);
				finish();	
				break;		
			case R.id.NBRealEstateOfficeButton:
				myIntent = new Intent(this, RealestateMain.class);
				startActivity(myIntent);
				finish();	
				break;			
			case R.id.NBGrowStoreButton:
				myIntent = new Intent(this, GrowStoreMain.class);
				startActivity(myIntent);
				finish();	
				break;			
			// Tapping the input switches the button to the send image; the button's click still
			// goes to SubmitChatText, which decides between posting and reloading from the text.
			case R.id.chatEditText:
				// Send button is active if keyboard is on.
				mSendMode = 0;
				ImageView btnReload = (ImageView) findViewById(R.id.SendChatButton);
				btnReload.setBackgroundResource(R.drawable.button_chat_send);
				break;
			// Chat
			case R.id.SendChatButton:
				SubmitChatText();
				break;
			case R.id.NBStreet:
				// Only finishes, returning to whatever activity lies beneath this one.
				finish();
				break;
		}
		
	}
	
    private void displayDialog(String message, boolean endFlag)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	// endFlag true makes OK close the activity; false makes OK only dismiss the dialog. Both
    	// dialogs are non-cancelable, so the back key does not dismiss them.
    	if (endFlag)
    	{
	    	builder.setMessage( message )
	    	       .setCancelable( false )
	    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() 
	    	       {
	    	           public void onClick(DialogInterface dialog, int id) 
	    	           {
	    	               GrowClubMain.this.finish();
	    	           }
	    	       });  
		}
		else
		{
	    	builder.setMessage( message )
	    	       .setCancelable( false )
	    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() 
	    	       {
	    	           public void onClick(DialogInterface dialog, int id) 
	    	           {
	    	           }
	    	       });  					
		}
    	
    	AlertDialog alert = builder.create();
    	
    	alert.show();

    }
    
    private void SynchItemLists()
    {    	
        // Call WebAPI to get the latest 30 rows of chat
        String GetChatURLString = BuildGetChatURL();
        try
        {
			// Each call starts a new loader with empty row lists, so a reload replaces the adapter
			// rather than appending to it.
			new XMLChatListLoader().execute(new URL(GetChatURLString));            			
		} 
        catch (MalformedURLException e) 
        {
			Toast.makeText(this.getBaseContext(), 
						"Failed to Load XML",
						Toast.LENGTH_SHORT).show();
		}
    }	
    
	private void SendOrRefresh()
	{
        EditText etChatEditText = (EditText) findViewById(R.id.chatEditText);
        String strChattext = etChatEditText.getText().toString().trim();  
		
		ImageView btnSendChat = (ImageView) findViewById(R.id.SendChatButton);
		btnSendChat.setOnClickListener(this);
	}           

	private String BuildGetChatURL()
	{
		// The numlines parameter asks for 30 lines.
		return "http://gamehost.example/chatservices/WS_GetLatestChat.aspx?numlines=30";
	}
	
    /**
     * Parses the chat list XML into one map per row on a background thread, then builds a
     * SimpleAdapter that onPostExecute attaches to chatItemList on the UI thread.
     */
    private class XMLChatListLoader extends AsyncTask<URL, String, String> 
    { 
    	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    	HashMap<String, String> map = new HashMap<String, String>();
    	SimpleAdapter sellsupplyitemadapter;
    	/**
    	 * Tracks the last field read: 1 for Nickname, 2 for Timestamp, 3 for Chattext. Reaching 3
    	 * closes the current row.
    	 */
    	int mapfield = 0;
    	
    	String strItemImageResourceID = "";
    	
    	protected String doInBackground(URL... params) 
    	{
    		try
    		{
    			URL url = params[0];
    			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
    			XmlPullParser parser = parserCreator.newPullParser();
    			// A null encoding lets the parser detect the encoding from the stream.
    			parser.setInput(url.openStream(), null);
    			int parserEvent = parser.getEventType();
    			String tag;
    			
    			
    			publishProgress("Parsing...");
    			
    			while (parserEvent != XmlPullParser.END_DOCUMENT) 
    			{
    				switch(parserEvent)
    				{
    					case XmlPullParser.START_TAG:
    								
    								tag = parser.getName(); 
    								
    								// nickname data
    								if (tag.equals("Nickname")) 
    								{ 
    									// Steps from the start tag to its text event, so getText
    									// returns the element's content.
    									parser.next(); 
    									Log.e("XMLList", "Nickname = " + parser.getText());	
    									map.put("Nickname", parser.getText());
    									mapfield = 1;
    								} 
    								
    								// Timestamp data
    								if (tag.equals("Timestamp")) 
    								{ 
    									parser.next(); 
    									Log.e("XMLList", "Timestamp = " + parser.getText());	
    									map.put("Timestamp", parser.getText());
    									mapfield = 2;
    								} 
    								
    								// Chattext
    								if (tag.equals("Chattext")) 
    								{ 
    									parser.next(); 
    									Log.e("XMLList", "Chattext = " + parser.getText());	
    									map.put("Chattext", parser.getText());
    									mapfield = 3;
    								} 
    					break;            	        	 
    				}// switch
    				
    	        	 // End of Row detection
    	        	 if(mapfield == 3)
    	        	 {
    	                 mylist.add(map);  
    	        		 // A fresh map is needed because the finished one is now held by mylist.
    	        		 map = new HashMap<String, String>();
    	        		 mapfield = 0;
    	        	 }
    	        	 
    	             parserEvent = parser.next();
    			} // While
    		}
    		catch (Exception e) 
    		{
				Log.e("Net", "Failed in parsing XML", e);
				// Returning here skips building the adapter, so onPostExecute sets a null adapter
				// on the list.
				return "Finished with failure.";
			}
    		
    		String strItemList[] = { "Nickname", "Timestamp", "Chattext" };
    		int itemids[] = { R.id.Nickname_Cell, R.id.Timestamp_Cell, R.id.Chat_Text_Cell };
    		// The keys in strItemList map by position onto the cell ids; for example, Timestamp
    		// fills Timestamp_Cell in each growclub_chat_row.
    		sellsupplyitemadapter = new SimpleAdapter(GrowClubMain.this, mylist,R.layout.growclub_chat_row, strItemList, itemids);
			return "Done...";    		
    	}
    	
    	protected void onCancelled()
    	{
    		 Log.e("Net", "Async task Cancelled");
    	}
    	
    	protected void onPostExecute(String result) 
    	{
    		// The indicator is set to "green" in onPreExecute and back to "black" here, on both
    		// success and failure.
    		mTopInfoBar.UpdateTrafficMonitor("black");
    		chatItemList.setAdapter(sellsupplyitemadapter);
    	}
    	
    	protected void onPreExecute()
    	{
    		mTopInfoBar.UpdateTrafficMonitor("green");
    	}
    	
    	protected void onProgressUpdate(String... values)
    	{
    		super.onProgressUpdate(values);
    	}	    
	}	 
    
    
    
    /**
     * Sleeps on a background thread, then calls publishProgress so ProcessChatTimerOff runs on the
     * UI thread.
     */
    private class BackgroundCounter extends AsyncTask<Integer, Void, Void> 
    { 
        
    	@Override            
        
    	protected void onProgressUpdate (Void...result) 
        {
    		ProcessChatTimerOff();
        }  
    	
    	@Override 
    	protected Void doInBackground(Integer... params) 
    	{
    		// The argument is in seconds; 4 gives 4000 ms.
    		int SleepCount = params[0] * 1000;
    		try
    		{
    			// An interrupted sleep is ignored, and the button is re-enabled early.
    			Thread.sleep(SleepCount);
    		} catch (Exception e){}
            publishProgress();                        
            return null; 
        }
    }    
   
    
    /**
     * Posts one chat line and reads the ChatOK element from the response. When it completes, the
     * input is cleared and the list reloads, whatever the outcome.
     */
    private class XMLChatLoader extends AsyncTask<URL, String, String> 
    { 
    	boolean boolReturnOKFlag = false;
    	
    	protected String doInBackground(URL... params) 
    	{
    		// With an empty nickname the request is skipped, but onPostExecute still clears the
    		// input and reloads the list.
    		if(!"".equals(mStateManager.getCurrentNickname()))
    		{
    			try
    			{
	    			URL url = params[0];
	    			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
	    			XmlPullParser parser = parserCreator.newPullParser();
	    			parser.setInput(url.openStream(), null);
	    			int parserEvent = parser.getEventType();
	    			String tag;
	    			publishProgress("Parsing...");
	    			while (parserEvent != XmlPullParser.END_DOCUMENT) 
	    			  {
	    				switch(parserEvent)
	    				{
	    					case XmlPullParser.START_TAG:
	    								tag = parser.getName(); 
	    								
	    								if (tag.equals("ChatOK")) 
	    								{ 
	    									parser.next(); 
	    									Log.e("XML", "ChatOK = " + parser.getText());	
	    									globalChatOK = parser.getText();  
	    									// Only the exact text "0" counts as a rejected post;
	    									// any other value sets the flag to true.
	    									if(globalChatOK.contentEquals("0")) 
	    									{
	    										boolReturnOKFlag = false;
	    									}
	    									else
	    									{
	    										boolReturnOKFlag = true;
	    									}
	    								} 
	    					
	    					break;
	    				}
	    	             parserEvent = parser.next();  
	    			  }
    			}
    			catch (Exception e) 
    			{
    				Log.e("Net", "Failed in parsing XML", e);
    				return "Finished with failure.";
    			}
    		}
			return "Done...";    		
    	}
    	
    	protected void onCancelled()
    	{
    		 Log.e("Net", "Async task Cancelled");
    	}
    	
    	protected void onPostExecute(String result) 
    	{
    		mTopInfoBar.UpdateTrafficMonitor("black");
    		EditText etChatEditText = (EditText) findViewById(R.id.chatEditText);
    		// The text is cleared even when parsing failed, and before the list reload that
    		// follows.
    		etChatEditText.setText("");
    		SynchItemLists();
    	}
    	
    	protected void onPreExecute()
    	{
    		mTopInfoBar.UpdateTrafficMonitor("green");
    	}
    	
    	protected void onProgressUpdate(String... values)
    	{
    		super.onProgressUpdate(values);
    	}	    
	} 
}
