/*
 * Lets a player manage up to three nicknames, one per slot, each shown in an edit text with an
 * add/delete button and a select button. On create it picks a layout from the screen size, wires
 * the buttons and fetches the saved nicknames from a web service in the background, filling and
 * locking the slots that come back. Adding sends the typed name to the service and locks the slot
 * when the XML answer's NicknameOK text is TRUE. Deleting first asks a ConfirmDelete activity,
 * then calls the service and restarts this activity so the list reloads. Selecting stores the
 * slot's name as the current nickname and opens StreetMain.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NickNameHome extends Activity implements View.OnClickListener {
    private int width;
	private int height;
	/**
	 * Resource id of the chosen layout; 0 means no screen size matched and the activity shows an
	 * unsupported dialog instead.
	 */
	private int RunLayout = 0;
	Activity mActivity = this;
	private TopInfoBar mTopInfoBar;
	private StateManager mStateManager;
	/**
	 * True while slot one has no nickname, so its add/delete button adds. It is set false once a
	 * nickname fills the slot, after which the same button asks to delete. The other two flags
	 * work the same way for their slots.
	 */
	private boolean SlotOneAddFlag = true;
	private boolean SlotTwoAddFlag = true;
	private boolean SlotThreeAddFlag = true;
	/**
	 * Slot edit text and slot number of the most recent add request, read by
	 * processNicknameAddReturn when the background task finishes.
	 */
	private EditText GlobalSlotEditText;
	private int GlobalSlotNum;
	/**
	 * Result of the latest add request; reset in the add task's onPreExecute and then set from the
	 * NicknameOK element's text.
	 */
	private boolean boolNicknameOKFlag = false;
	private String strNicknameFlag = "false";
	/**
	 * Slot waiting for delete confirmation, kept here because the ConfirmDelete result carries
	 * only a yes/no value.
	 */
	private int mDeleteSlotNum = 0;
	
	/**
	 * Matched in onActivityResult to recognise the ConfirmDelete result.
	 */
	static final int DELETE_CONFIRM_DIALOG_REQUEST = 99099;  // The request code
	
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        width = d.getWidth();
        height = d.getHeight();

        // Layout choice by screen size: up to 320 wide uses nickname_480, exactly 480 by 800 or
        // 480 by 854 uses nickname_854, and wider than 480 uses nickname_large_rez. Any other
        // size, such as 400 by 800 or 480 by 960, leaves RunLayout at 0.
        if (width <= 320) {
			RunLayout = R.layout.nickname_480;
		}
		
		if (width == 480) {
			if (height == 800) {
				RunLayout = R.layout.nickname_854;
			}
			if (height == 854) {
				RunLayout = R.layout.nickname_854;
			}
		}
		
		if (width > 480) {
			RunLayout = R.layout.nickname_large_rez;
		}

    	if (RunLayout == 0) {
			// Passing true makes the OK button finish the activity, and returning here skips
			// Initializer, so no layout is set.
			displayDialog("This device is not supported.",true);
			return;
		}

        Initializer();

	}
	
	public void onPause() {
	    super.onPause();
	}
	
	public void onResume() {
	    super.onResume();
	}

	private void Initializer() {
		setContentViewMain(RunLayout);
		
		// On 480 by 800 screens the nickname_854 layout is in use, so the background becomes the
		// top-left 480 by 800 pixels of screen_blank, applied to MainScreenTable.
		if (height == 800){
		// need to trim the background image from a 854 to a 800
		TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
		Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeStream( 
				   getResources().openRawResource(R.drawable.screen_blank)),
				   0, 0, 480, 800); 
		
		Drawable bmd = new BitmapDrawable(bitmap);
		mLayout.setBackgroundDrawable(bmd);
		}

	}
	
	  public void setContentViewMain(int LayoutResource) {
		  
		    // StateManager is created here, before the fetch at the end of this method builds its
		    // URL from the WF key.
		    mStateManager = new StateManager(this);
			mTopInfoBar = new TopInfoBar(this);
			
			setContentView(LayoutResource);
			
			EditText et;
			Button btn;
			
		    et = (EditText)findViewById(R.id.slotOne);
	        et.setOnClickListener(this);
		    btn = (Button)findViewById(R.id.SlotOneAddDeleteButton);
	        btn.setOnClickListener(this);
	        btn = (Button)findViewById(R.id.SlotOneSelectButton);
	        btn.setOnClickListener(this);
	        // Select buttons start disabled and are enabled only when a nickname fills their slot,
	        // in initializeSlots or processNicknameAddReturn.
	        btn.setEnabled(false);
			    
		    btn = (Button)findViewById(R.id.SlotTwoAddDeleteButton);
	        btn.setOnClickListener(this);
	        btn = (Button)findViewById(R.id.SlotTwoSelectButton);
	        btn.setOnClickListener(this);
	        btn.setEnabled(false);
	        
	        btn = (Button)findViewById(R.id.SlotThreeAddDeleteButton);
	        btn.setOnClickListener(this);
	        btn = (Button)findViewById(R.id.SlotThreeSelectButton);
	        btn.setOnClickListener(this);
	        btn.setEnabled(false);
	        
	        // Starts the background list fetch; the slots are filled only when its onPostExecute
	        // later runs on the UI thread.
	        getNicknamesFromServer();
	
	    }   		

	    public void onClick(View v) {
	    	Button btn;
	    	
	      switch(v.getId()) {
	        
	        case R.id.SlotOneAddDeleteButton:
	     		// The add flag decides the button's role: once the slot holds a nickname, the
	     		// button reads Delete and goes through confirmation instead of adding.
	     		if (SlotOneAddFlag == true) {
	        		addNickname(1, R.id.slotOne);
	        	} else {
	        		LaunchConfirmDelete(1);
	        	}
	        	break; 

	        case R.id.SlotOneSelectButton:
	        	setSlotAsCurrentSelected(1);
	        	break; 

	        case R.id.SlotTwoAddDeleteButton:
	        	btn = (Button)findViewById(R.id.SlotTwoAddDeleteButton);
	        	if (SlotTwoAddFlag == true) {
	        		addNickname(2, R.id.slotTwo);
	        	} else {
	      			LaunchConfirmDelete(2);
	        	}
	        	break; 

	        case R.id.SlotTwoSelectButton:
	        	setSlotAsCurrentSelected(2);
	        	break; 

	        case R.id.SlotThreeAddDeleteButton:
	        	btn = (Button)findViewById(R.id.SlotThreeAddDeleteButton);
	        	if (SlotThreeAddFlag == true) {
	        		addNickname(3, R.id.slotThree);
	        	} else {
	      			LaunchConfirmDelete(3);
	        	}
	        	break; 

	        case R.id.SlotThreeSelectButton:
	        	setSlotAsCurrentSelected(3);
	        	break; 

	      }
	    }
	    
	    private void addNickname(int SlotNum, int NicknameEditTextId)
	    {
	    	EditText et;
	    	
	      	et = (EditText)findViewById(NicknameEditTextId);
	      	// The name is trimmed here, and BuildNicknameWriteURL trims it again before
	      	// URL-encoding it.
	      	String strNickname = et.getText().toString().trim();
	      	
	      	// for the async task to reference
	      	GlobalSlotNum = SlotNum;
	      	GlobalSlotEditText = et;

	      	// this is going to be an asynchronous call to the web service
	      	String URLString = BuildNicknameWriteURL(strNickname);
			URL mURL = null;

			try {
				mURL = new URL(URLString);
		    	XMLNicknameAddLoader loader = new XMLNicknameAddLoader(); 		
				// Returns at once; the slot stays editable until the task's onPostExecute calls
				// processNicknameAddReturn.
				loader.execute(mURL);
		    
		    } catch (MalformedURLException e) {
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			}
	    }

		/**
		 * Runs on the UI thread after the add task. On success it locks the slot that addNickname
		 * recorded, enables that slot's select button and relabels its add button Delete;
		 * otherwise it shows the bad-nickname dialog.
		 */
		private void processNicknameAddReturn(boolean boolReturnval)
		{
			Button btn;
			int AddButtonResourceId = 0;
			int SelectButtonResourceID = 0;
			
			// A false value also arrives when the request or the parse failed, because the task
			// then leaves the flag as reset in onPreExecute. Network errors therefore show the
			// same bad-nickname dialog.
			if (boolReturnval == true)  // input is good
			{
				// set the edittext to not editable
				setEditable(GlobalSlotEditText, false);
				
				// Set Slot add flag to false to change the button.
				switch(GlobalSlotNum) {
			        
			        case 1:
			    		SlotOneAddFlag = false;
			        	AddButtonResourceId = R.id.SlotOneAddDeleteButton;
			        	SelectButtonResourceID = R.id.SlotOneSelectButton;
			        	break; 

			        case 2:
			    		SlotTwoAddFlag = false;
			    		AddButtonResourceId = R.id.SlotTwoAddDeleteButton;
			    		SelectButtonResourceID = R.id.SlotTwoSelectButton;
			        	break; 

			        case 3:
			    		SlotThreeAddFlag = false;
			    		AddButtonResourceId = R.id.SlotThreeAddDeleteButton;
			    		SelectButtonResourceID  = R.id.SlotThreeSelectButton;
			        	break; 
			   	 
				}

				// enable the select button for this slot
	        	btn = (Button)findViewById(SelectButtonResourceID);
	        	btn.setEnabled(true);
				
				// change the add button text to Delete
				btn = (Button)findViewById(AddButtonResourceId);
				// With the add flag now false, the next click on this button routes to
				// LaunchConfirmDelete.
				btn.setText("Delete");
				
				btn.invalidate();
				
			} else  // input is bad or nickname already exists.
			{
				// display a dialog
				showBadNicknameDialog();
			}
	   }
		
		private void showBadNicknameDialog() {
			TextView title = new TextView(this);
	        title.setText("Weed Farmer Nickname Error");
	        title.setBackgroundColor(Color.BLACK);
	        title.setPadding(10, 10, 10, 10);
	        title.setGravity(Gravity.CENTER);
	        title.setTextColor(Color.WHITE);
	        title.setTextSize(20);

		    
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
	        dlgAlert.setCustomTitle(title);
		    dlgAlert.setInverseBackgroundForced(true);

            dlgAlert.setMessage(Html.fromHtml("<font size=6><p>You have selected a " +
            		"nickname that is either invalid or inuse, please try another nickname.</p>" +
            		"<p> </p></font>"));
		    // A null listener means OK only dismisses the dialog, and the slot stays editable for
		    // another try.
		    dlgAlert.setPositiveButton("OK", null);
	        dlgAlert.setCancelable(true);		    
			AlertDialog alert  = dlgAlert.create();
					alert.show();
            
		}
		
		private void setEditable(EditText editText, boolean value)
		{
			// A filter returning null accepts the typed text unchanged, so the field stays
			// editable.
			if (value == true)
			{
				editText.setFilters(new InputFilter[] { 
						new InputFilter() {
							public CharSequence filter(CharSequence src, int start,
									int end, Spanned dst, int dstart, int dend) {
								return null;
							} } });
			} else
			{
				editText.setFilters(new InputFilter[] { 
						new InputFilter() {
							public CharSequence filter(CharSequence src, int start,
									int end, Spanned dst, int dstart, int dend) {
								// Returning the existing text of the range being replaced turns
								// every edit into a no-op. For example, typing "x" at the end
								// replaces an empty range with an empty sequence, and deleting a
								// character puts that same character back.
								return dst.subSequence(dstart, dend);
							} } });
				
			}
					

		}
		
        private void initializeSlots(String strSlotOne, String strSlotTwo, String strSlotThree)
        {
        	Button btn;
        	EditText et;
        	String SlotNickname = strSlotOne;
        	
        	et = (EditText)findViewById(R.id.slotOne);
        	// setText runs before the lock filter is installed, because TextView applies its input
        	// filters to setText as well.
        	et.setText(SlotNickname);
        	// Locking a loaded slot mirrors processNicknameAddReturn: the field can't be edited,
        	// select is enabled, and the add/delete button becomes Delete with its flag cleared,
        	// so the next click asks for delete confirmation.
        	if (SlotNickname != "")
        	{
        		//disable the edittext box
        		setEditable(et, false);
        		
        		//enable the Slot one select button
            	btn = (Button)findViewById(R.id.SlotOneSelectButton);
            	btn.setEnabled(true);

            	btn = (Button)findViewById(R.id.SlotOneAddDeleteButton);
            	btn.setText("Delete");
            	SlotOneAddFlag = false;

        	} 


        	SlotNickname = strSlotTwo;
         	et = (EditText)findViewById(R.id.slotTwo);
         	et.setText(SlotNickname);
        	if (SlotNickname != "")
        	{
        		//disable the edittext box
        		setEditable(et, false);
        		
        		//enable the Slot two select button
            	btn = (Button)findViewById(R.id.SlotTwoSelectButton);
            	btn.setEnabled(true);

            	btn = (Button)findViewById(R.id.SlotTwoAddDeleteButton);
            	btn.setText("Delete");
            	SlotTwoAddFlag = false;

        	} 


        	SlotNickname = strSlotThree;
        	et = (EditText)findViewById(R.id.slotThree);
         	et.setText(SlotNickname);
        	if (SlotNickname != "")
        	{
        		//disable the edittext box
        		setEditable(et, false);
        		
        		//enable the Slot three select button
            	btn = (Button)findViewById(R.id.SlotThreeSelectButton);
            	btn.setEnabled(true);
            	
            	btn = (Button)findViewById(R.id.SlotThreeAddDeleteButton);
            	btn.setText("Delete");
            	SlotThreeAddFlag = false;

        	} 

        }
        
        private void deleteSlotCharacter(int SlotNum)
        {
        	
        	// this is going to be an asynchronous call to delete the character.
        	DeleteNicknameFromServer(SlotNum);
        }
        
        private void setSlotAsCurrentSelected(int SlotNum)
        {
	    	EditText et;
	    	String strNickname = "";
        	
	    	// Any slot number other than 2 or 3 reads slot one.
	    	switch(SlotNum) {
			    
			    case 1:
			        et = (EditText)findViewById(R.id.slotOne);
			    	break; 
	
			    case 2:
			        et = (EditText)findViewById(R.id.slotTwo);
			    	break; 
	
			    case 3:
			        et = (EditText)findViewById(R.id.slotThree);
			    	break; 
			    	
			    default:
			        et = (EditText)findViewById(R.id.slotOne);
	    	}
        	
        	// insure the nickname is good
        	strNickname = et.getText().toString().trim();
	      	
        	if (strNickname != "")
        	{
        		// set nickname to current
                mStateManager.setCurrentNickname(strNickname);
                
                //set label
                TextView tv	= (TextView)findViewById(R.id.currentNickname);
                tv.setText(strNickname);
    	
        	}
        	
        	// launch street screen
        	Intent myIntent = new Intent(this, StreetMain.class);
            // StreetMain is started in every case, after the branch above.
            this.startActivity(myIntent);
       	
        }
        
        private void LaunchConfirmDelete(int SlotNum)
        {
        	// Launch the delete confirmation Activity, and request a result be returned
        	mDeleteSlotNum = SlotNum;
            Intent myIntent = new Intent(this, ConfirmDelete.class);
            // startActivityForResult makes the answer come back through onActivityResult, tagged
            // with DELETE_CONFIRM_DIALOG_REQUEST.
            startActivityForResult(myIntent, DELETE_CONFIRM_DIALOG_REQUEST);

        }
        
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
         	String strReturnval;
        	
        	// Process result if ok was pressed or not
        	super.onActivityResult(requestCode, resultCode, intent);
            
            Bundle extras = intent.getExtras();

            switch (requestCode) {
            case DELETE_CONFIRM_DIALOG_REQUEST:
            	// always parse the return value
            	strReturnval = extras.getString("ReturnValue");
            	
            	// ConfirmDelete reports its choice as the ReturnValue extra. The value "1" deletes
            	// the slot saved in mDeleteSlotNum; any other value leaves the slot as it is.
            	if (strReturnval.compareTo("1") == 0)
            	{
            		//delete the character.
                	deleteSlotCharacter(mDeleteSlotNum);
            	}
            	break;
            }
        }
        	    
	    private void displayDialog(String message, boolean endFlag) {
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
	    	// Both branches build a dialog that back presses and outside taps can't cancel. Only
	    	// the endFlag version finishes the activity when OK is pressed.
	    	if (endFlag == true)
	    	{
		    	builder.setMessage(message)
	    		    	.setCancelable(false)
	    		    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		    		public void onClick(DialogInterface dialog, int id) {
	    		    			NickNameHome.this.finish(); 
	    		    		}
	    		    	});
		    	
	    	}else
	    	{
		    	builder.setMessage(message)
	    		    	.setCancelable(false)
	    		    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		    		public void onClick(DialogInterface dialog, int id) {
	    		    			// nothing
	    		    		}
	    		    	});
	    		
	    	}
	    	AlertDialog alert = builder.create();
	    	
	    	alert.show();
	    	
	    }
	    
		private void UpdateTrafficMonitor(String strColor)
		{
			// Starts as black, so any colour other than the three named ones shows the black icon.
			int drawableResourceID = R.drawable.traffic_monitor_40x40_black;
			
			if (strColor == "black") { drawableResourceID = R.drawable.traffic_monitor_40x40_black; };
			if (strColor == "green") { drawableResourceID = R.drawable.traffic_monitor_40x40_green; };
			if (strColor == "red") { drawableResourceID = R.drawable.traffic_monitor_40x40_red; };
			
			ImageView ivTrafficMonitor = (ImageView)findViewById(R.id.TrafficMonitor);
			ivTrafficMonitor.setBackgroundResource(drawableResourceID);
			return;
		}
        
		private String BuildNicknameWriteURL(String strNickname)
		{
			String URLBase = "";
			String strPhoneIDQS = "";
			String strWFKeyQS = "";
			String strNicknameQS = "";
			
			// The query has three parts: phoneid from the device's ANDROID_ID setting, wfkey from
			// StateManager, and the nickname.
			URLBase = "http://www.game-server.example/WS_GetNewNicknameV2.aspx?";
			// get phone ID
			strPhoneIDQS = "phoneid=" + android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.ANDROID_ID);
			// Get the wfkey
			String strWFKey = mStateManager.getWFKey();
			strWFKeyQS = "&wfkey=" + strWFKey;
			
			// add nickname value 
			strNicknameQS = "&nickname=" + encodeQueryValue(strNickname.trim());
			
			// Example: the nickname "Big Bud" ends the URL with &nickname=Big+Bud, since
			// URLEncoder turns spaces into plus signs.
			return (URLBase + strPhoneIDQS + strWFKeyQS + strNicknameQS);
		}

		private static String encodeQueryValue(String value)
		{
			try {
				// UTF-8 is a charset every Java platform must support, so the catch only wraps a
				// checked exception that the call declares.
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
        
		private void getNicknamesFromServer()
		{
			URL mURL = null;
	    	String NicknamesURLString = BuildGetNicknamesURL();
	    	
	    	try {
				mURL = new URL(NicknamesURLString);
		    	XMLNicknameListLoader loader = new XMLNicknameListLoader(); 		
		    	loader.execute(mURL);

			} catch (MalformedURLException e) {
				// A malformed URL shows a toast and makes no request, so initializeSlots is never
				// called and the select buttons stay disabled.
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			}
		
		}
		
		private void DeleteNicknameFromServer(int intSlotNum)
		{
			URL mURL = null;
	    	String DeleteNicknameURLString = BuildDeleteNicknameURL(intSlotNum);
	    	
	    	try {
				mURL = new URL(DeleteNicknameURLString);
		    	XMLDeleteNicknameListLoader loader = new XMLDeleteNicknameListLoader(); 		
		    	loader.execute(mURL);

			} catch (MalformedURLException e) {
				Toast.makeText(getBaseContext(), "Failed to Load XML", Toast.LENGTH_SHORT).show();
			}
		
		}

		private String BuildGetNicknamesURL()
		{
			String URLBase = "";
			String strWFKey = "";
			
			strWFKey = mStateManager.getWFKey();
			URLBase = "http://www.game-server.example/profileservices/WS_GetNicknamesByWFKey.aspx?wfkey=";
			URLBase = URLBase + strWFKey;
			
			return (URLBase);
		}

		private String BuildDeleteNicknameURL(int intSlotNum)
		{
			EditText et;
			String URLBase = "";
			String strWFKey = "";
			String strNickname = "";
			
			strWFKey = mStateManager.getWFKey();
			
			// The nickname to delete is read back from the slot's edit text at delete time; a slot
			// number outside 1 to 3 sends an empty nickname.
			switch(intSlotNum) {
		        
		        case 1:
		            et = (EditText)findViewById(R.id.slotOne);
		            strNickname = et.getText().toString().trim();
		    		break;

		        case 2:
		            et = (EditText)findViewById(R.id.slotTwo);
		            strNickname = et.getText().toString().trim();
		    		break;

		        case 3:
		            et = (EditText)findViewById(R.id.slotThree);
		            strNickname = et.getText().toString().trim();
		    		break;

			}

			URLBase = "http://www.game-server.example/profileservices/WS_DeleteNickname.aspx?wfkey=";
			URLBase = URLBase + strWFKey;
			URLBase = URLBase + "&nickname=" + encodeQueryValue(strNickname);
			
			return (URLBase);
		}
		
		/**
		 * Sends an add request and reads the answer. The UI thread shows the green monitor, the
		 * worker parses the XML for NicknameOK, and onPostExecute restores black and applies the
		 * result to the slot recorded in GlobalSlotNum.
		 */
		private class XMLNicknameAddLoader extends AsyncTask<URL, String, String> 
		{
			@Override
			protected void onPreExecute()
			{
				// Set traffic monitor to green
				UpdateTrafficMonitor("green");
				// only this request's answer may mark the slot added
				boolNicknameOKFlag = false;
			}

			@Override
			protected String doInBackground(URL... params) {
				try {
					URL url = params[0];
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					// A null input encoding lets the pull parser detect the encoding from the
					// document itself.
					parser.setInput(url.openStream(), null);
					publishProgress("Parsing...");

				    int eventType = parser.getEventType();
				    
					while (eventType != XmlPullParser.END_DOCUMENT) {
					    switch (eventType) {
					    case XmlPullParser.START_TAG:
					        // Only the text right after a NicknameOK start tag counts. "TRUE" sets
					        // the flag, "FALSE" clears it, and any other text leaves it as it was,
					        // which is false after onPreExecute. If several such elements appear,
					        // the last TRUE or FALSE wins.
					        if (parser.getName().equals("NicknameOK")) {
					        	parser.next();
					             strNicknameFlag = parser.getText();
					             Log.e("XML", "NicknameOK = " + strNicknameFlag);
					             
					             if (strNicknameFlag.contentEquals("TRUE")) {boolNicknameOKFlag = true;}
					             if (strNicknameFlag.contentEquals("FALSE")) {boolNicknameOKFlag = false;}
					             
					        }
					    break;
					    }
					    eventType = parser.next();	
				     }

				    return "Done...";

				} catch (Exception e) {
					Log.e("Net", "Failed in parsing XML", e);
					return "Finished with failure.";
				}
			}


			@Override
		    protected void onProgressUpdate(String... values) {
		        super.onProgressUpdate(values);
		    }
			
			@Override
		    protected void onPostExecute(String result) 
			{
				// Set traffic monitor to black
				UpdateTrafficMonitor("black");
				
				processNicknameAddReturn(boolNicknameOKFlag);

		    }
			
			protected void onCancelled()
			{
				Log.e("Net", "Async task Cancelled");
			}
	    }


		/**
		 * Fetches the saved nicknames: the worker fills up to three fields from Nickname elements,
		 * and onPostExecute hands them to initializeSlots on the UI thread.
		 */
		private class XMLNicknameListLoader extends AsyncTask<URL, String, String> 
		{
			
			String strNicknameOne = "";
			String strNicknameTwo = "";
			String strNicknameThree = "";
			
			@Override
			protected void onPreExecute()
			{
				// do nothing
			}

			@Override
			protected String doInBackground(URL... params) {
				try {
					URL url = params[0];
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(url.openStream(), null);
					publishProgress("Parsing...");

				    int eventType = parser.getEventType();
				    
					while (eventType != XmlPullParser.END_DOCUMENT) {
					    switch (eventType) {
			            case XmlPullParser.START_TAG:
					        if (parser.getName().equals("Nickname")) {
					        	parser.next();
					             String NicknameVal = parser.getText();
					             Log.e("XMLList", "VarietyID = " + NicknameVal);
					             
					             // fill the first empty slot
					             if (strNicknameOne == "") {strNicknameOne = parser.getText(); }
					             else if(strNicknameTwo == "") {strNicknameTwo = parser.getText(); } 
					             else if(strNicknameThree == "") {strNicknameThree = parser.getText(); } 

					        }
					    break;
					    }
					    eventType = parser.next();

				     }

				    return "Done...";

				} catch (Exception e) {
					// On failure, any names read before the exception are still passed to
					// initializeSlots.
					Log.e("Net", "Failed in parsing XML", e);
					return "Finished with failure.";
				}
			}


			@Override
		    protected void onProgressUpdate(String... values) {
		        super.onProgressUpdate(values);
		    }
			
			@Override
		    protected void onPostExecute(String result) 
			{
				initializeSlots(strNicknameOne, strNicknameTwo, strNicknameThree);

		    }
			
			protected void onCancelled()
			{
				Log.e("Net", "Async task Cancelled");
			}
	    }
		
		/**
		 * Sends the delete request and, when it finishes, restarts this activity so that onCreate
		 * fetches the nickname list again.
		 */
		private class XMLDeleteNicknameListLoader extends AsyncTask<URL, String, String> 
		{
			
			String strNicknameOne = "";
			String strNicknameTwo = "";
			String strNicknameThree = "";
			
			@Override
			protected void onPreExecute()
			{
				// do nothing
			}

			@Override
			protected String doInBackground(URL... params) {
				try {
					URL url = params[0];
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(url.openStream(), null);
					publishProgress("Parsing...");

				    int eventType = parser.getEventType();
				    
					while (eventType != XmlPullParser.END_DOCUMENT) {
					    switch (eventType) {
			            case XmlPullParser.START_TAG:
					        if (parser.getName().equals("Nickname")) {
					        	parser.next();
					             String NicknameVal = parser.getText();
					             Log.e("XMLList", "VarietyID = " + NicknameVal);
					             
					             // fill the first empty slot
					             if (strNicknameOne == "") {strNicknameOne = parser.getText(); }
					             else if(strNicknameTwo == "") {strNicknameTwo = parser.getText(); } 
					             else if(strNicknameThree == "") {strNicknameThree = parser.getText(); } 

					        }
					    break;
					    }
					    eventType = parser.next();

				     }

				    return "Done...";

				} catch (Exception e) {
					Log.e("Net", "Failed in parsing XML", e);
					return "Finished with failure.";
				}
			}


			@Override
		    protected void onProgressUpdate(String... values) {
		        super.onProgressUpdate(values);
		    }
			
			@Override
		    protected void onPostExecute(String result) 
			{
				// relaunch activity here
				
				Intent intent = mActivity.getIntent();
				// The result string is not checked, so the restart happens after both success and
				// failure. finish removes this instance, leaving only the new one.
				startActivity(intent);
				finish();

		    }
			
			protected void onCancelled()
			{
				Log.e("Net", "Async task Cancelled");
			}
	    }
		
}
