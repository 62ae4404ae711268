/*
 * Shows the account login screen: it picks a layout by display size, shows a stored account name
 * and password locked if one exists or blank editable fields if not, and on submit sends the
 * trimmed name, password and device id as query parameters to a web service. An AsyncTask fetches
 * and pull-parses the XML reply off the UI thread and copies tag text into its own fields. Back on
 * the UI thread it either shows an error dialog or stores the returned key in StateManager and the
 * credentials in AccountManager, then closes. The mAccountName and mPassword fields carry the
 * submitted values from URL building to that save step.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyAccountMain extends Activity implements View.OnClickListener {
    /**
     * Layout resource chosen in onCreate; 0 means no layout matched this screen, and the activity
     * closes before Initializer runs.
     */
    private int RunLayout = 0;

    StateManager mStateManager = new StateManager(this);
    AccountManager mAccountManager = new AccountManager(this);
    TopInfoBar mTopInfoBar = new TopInfoBar(this);

    /**
     * Hold the stored credentials after InitEditTextBoxes, then the trimmed submitted ones after
     * BuildWFKeyURL; the latter are what onPostExecute saves.
     */
    private String mAccountName;
    private String mPassword;
    private int width;
    private int height;

    /**
     * Lets the inner AsyncTask reach the activity for toasts and finish().
     */
    Activity mActivity = this;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		width = d.getWidth(); 
		height =d.getHeight();
		
        // The checks run in order with no else, so the last match wins; e.g. 480x800 gets
        // myaccount_800 and 480x854 gets myaccount_854, while widths 321 to 479, or 480 with any
        // other height, leave RunLayout at 0.
        if (width <= 320){
        	RunLayout = R.layout.myaccount_480;
        }
        if(width == 480){
        	if (height ==800){
        		RunLayout = R.layout.myaccount_800;
           	}
        	if (height ==854){
        		RunLayout = R.layout.myaccount_854;
           	}
        }
        if (width > 480){
        	RunLayout = R.layout.myaccount_large_rez;
        }
        if (RunLayout == 0) {
        	Toast.makeText(getBaseContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
        	finish();
        	return;
        }
        
		// Initializer needs RunLayout set, so it only runs after the support check passes.
		Initializer();
		
    }
    
    /**
     * Inflates the layout and wires all three buttons to this activity's onClick; the fields are
     * filled only after setContentView, since InitEditTextBoxes looks its views up by id.
     */
    public void setContentViewMain (int intLayoutResource){ 
    	setContentView(intLayoutResource);
        Button btnSaveAccountName = (Button) findViewById(R.id.SubmitAccountNameButton);
        btnSaveAccountName.setOnClickListener(this);
        Button btnCancel = (Button) findViewById(R.id.CancelAccountNameButton);
        btnCancel.setOnClickListener(this);
        Button btnBackToOptions = (Button) findViewById(R.id.BacktoOptionsButton);
        btnBackToOptions.setOnClickListener(this);
        
        InitEditTextBoxes();
    }
    
    
    /**
     * Locks or unlocks a field through input filters rather than setEnabled, so a locked field
     * still shows its text normally. setFilters replaces the whole filter array, so any filters
     * set on the field beforehand are dropped.
     */
    private void setEditable(EditText editText, boolean value) {
    	
    	if(value){
            		
            InputFilter[] fArray = new InputFilter[1];
        
            InputFilter filter = new InputFilter() {  
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
                	// Returning null accepts the typed text unchanged.
                	return null;
                }  
            }; 
            fArray[0] = filter;
            editText.setFilters(fArray);
    	}
    	else{
    		InputFilter[] fArray = new InputFilter[1];
            // Keeps the existing text, rejecting any edit
            InputFilter filter = new InputFilter() {  
                @Override
                public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {  
                    // Returning the span being replaced puts the old characters back in place of
                    // the new ones; e.g. typing at a cursor gives an empty dst range, so nothing
                    // is inserted.
                    return dst.subSequence(dstart, dend);
                }  
            }; 
            fArray[0] = filter;
            editText.setFilters(fArray);
    	}
    }
    
    
	private void InitEditTextBoxes(){
		
		// getAccountName must not return null, because compareTo below would throw; an empty
		// string means no account has been saved.
		mAccountName = mAccountManager.getAccountName();
		mPassword = mAccountManager.getPassword();
		
		EditText etAccountName = (EditText) findViewById(R.id.AccountNameEdit);
		EditText etPassword = (EditText) findViewById(R.id.PasswordEdit);
        Button btnSubmit = (Button) findViewById(R.id.SubmitAccountNameButton);

		//Initialize EditText boxes readonly status

        if (mAccountName.compareTo("")==0){
        	etAccountName.setText("");
            setEditable(etAccountName, true);
            etPassword.setText("");
            setEditable(etPassword, true);
			btnSubmit.setClickable(true);
			btnSubmit.setEnabled(true);
        }
        else{
        	// A saved account is shown read-only with submit disabled, so this screen cannot
        	// replace an existing login; only the cancel and back buttons act.
        	etAccountName.setText(mAccountName);
            setEditable(etAccountName, false);
            etPassword.setText(mPassword);
            setEditable(etPassword, false);
			btnSubmit.setClickable(false);
			btnSubmit.setEnabled(false);
        }
        
	}
	
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
	protected void onDestroy() {
	    super.onDestroy();
	}
    
    /**
     * Only a screen 800 pixels high gets the background image, cropped to its top-left 480x800
     * region; the test ignores width, so a 1280x800 screen also takes this path.
     */
    private void Initializer(){        
		setContentViewMain(RunLayout);
		
		//Select Image based on screen size being run
		if(height == 800){
	    	TableLayout mLayout = (TableLayout) findViewById(R.id.MainScreenTable);
			Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.screen_options_myaccount));
			Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,0,0,480,800);
			Drawable bmd = new BitmapDrawable(croppedBitmap);
			mLayout.setBackgroundDrawable(bmd);
		}
		
   }
    
    
    @Override
    public void onClick(View v) {
    	// Cancel and Back both just close the activity without saving anything.
    	switch (v.getId()) {
    	    case R.id.CancelAccountNameButton:
    	    	finish();
    	    	break;
    	    case R.id.SubmitAccountNameButton:
    	    	SaveAccountName();
    	    	break; 
    	    case R.id.BacktoOptionsButton:
    	    	finish();
    	    	break;
    	}
    	
    }
  
    private void SaveAccountName(){
    	ProcessSaveAccount();
    }
    
    /**
     * The request runs on the AsyncTask, so this method returns at once and the outcome is handled
     * later in onPostExecute; a malformed URL only shows a toast.
     */
    private void ProcessSaveAccount(){

		String URLString = BuildWFKeyURL();

		//Get XML and get WFKey
		try {
			new XMLWFKeyLoader().execute(new URL(URLString));
		} catch (MalformedURLException e) {
	    	Toast.makeText(getBaseContext(),"Failed to Load XML", Toast.LENGTH_SHORT).show();

		}

    }
    
	/**
	 * Reads both fields fresh rather than using the stored values, so edits made since
	 * InitEditTextBoxes are sent.
	 */
	private String BuildWFKeyURL(){

    	EditText etAccountName = (EditText) findViewById(R.id.AccountNameEdit);
    	String strAccountName = etAccountName.getText().toString();
    	strAccountName = strAccountName.trim();
    	// Stored now so that onPostExecute saves exactly what was sent.
    	mAccountName = strAccountName;

    	EditText etPassword = (EditText) findViewById(R.id.PasswordEdit);
    	String strPassword = etPassword.getText().toString();
    	strPassword = strPassword.trim();
    	mPassword = strPassword;
    	
	    //Get Phone id
        String strPhoneID = Settings.System.getString(getContentResolver(), "android_id");
        // The device id is appended without encodeQueryValue; only its '?' characters are changed,
        // to 'X'.
        strPhoneID = strPhoneID.replace("?","X");

		String URLBase = "http://www.app-backend.example/WS_SubmitAccountLogin.aspx?";
        String strPhoneIDQS = "phoneid=" +strPhoneID;       
        String strJoinCodeQS = "&joincode=" +"XYXYXYXY";
        String strAccountNameQS = "&accountname=" +encodeQueryValue(strAccountName);
        String strPasswordQS = "&password=" +encodeQueryValue(strPassword);
        
        // Parameters are joined in the order phoneid, joincode, accountname, password; only the
        // account name and password are percent-encoded, e.g. 'a b&c' becomes 'a+b%26c'.
        String xmlURL = (URLBase+strPhoneIDQS+strJoinCodeQS+strAccountNameQS+strPasswordQS);
		return xmlURL;
		
	}

	// Escapes user input so it cannot alter the query string
	private static String encodeQueryValue(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is reported unsupported, the raw value is sent unescaped.
			return value;
		}
	}
    
    /**
     * Fetches the login reply off the UI thread; the result string is not read, and the parsed tag
     * values reach onPostExecute through these fields instead.
     */
    private class XMLWFKeyLoader extends AsyncTask<URL, String, String> {
    	int intGoodKey = 0;
    	/**
    	 * Each starts at a sentinel that stays if its tag is missing or parsing fails.
    	 */
    	String strWFKey = "NONE";
    	String strInviteCode = "NONE";
    	String strReturnCode = "0";
    	String strStatusMsg = "NONE";
           
        @Override
        protected void onPostExecute(String result) {
        	// Runs on the UI thread after doInBackground and resets the indicator that
        	// onPreExecute set to green.
        	mTopInfoBar.UpdateTrafficMonitor("black");

        	// A StatusMsg still at NONE means no status tag was read, including when
        	// doInBackground caught an exception, so a network failure also shows the bad-account
        	// dialog.
        	if (strStatusMsg.compareTo("NONE") == 0){
        		//This is due to a new bad login
        		showBadAccountnameDialog();
        	}
        	else if(strStatusMsg.compareTo("BADPASS") == 0){
        		//We have a new bad login/password combo
        		showBadAccountnameDialog();
        	}
        	else if(strStatusMsg.compareTo("FOUND") == 0){
        		//They were already created so logged it was a sucess
        		//Add WF Key to State Manager
        		Toast.makeText(mActivity,"Successful Login", Toast.LENGTH_SHORT).show();
        		// FOUND and NEW are handled alike: the key goes to StateManager and the submitted
        		// credentials to AccountManager before the activity closes; any other status does
        		// nothing beyond resetting the indicator.
        		mStateManager.setWFKey(strWFKey);
        		//Now add this to the Account Manager Database for all future use
        		mAccountManager.setAccountName(mAccountName);
        		mAccountManager.setPassword(mPassword);
        		mActivity.finish();
        	}
        	else if(strStatusMsg.compareTo("NEW") == 0){
        		//Add WF Key to State Manager
        		Toast.makeText(mActivity,"New Account Created", Toast.LENGTH_SHORT).show();
        		mStateManager.setWFKey(strWFKey);
        		//Now add this to the Account Manager Database for all future use
        		mAccountManager.setAccountName(mAccountName);
        		mAccountManager.setPassword(mPassword);
        		mActivity.finish();
        		
        	}
        	
        	if(strReturnCode.compareTo("NODATA") == 0){
        		//Currently not handled
        	}
        }

        @Override
        protected void onCancelled() {
        	// Cancellation only logs.
        	Log.e("Net", "Async task Cancelled");
    	}
        

        @Override
        protected void onPreExecute() {
        	mTopInfoBar.UpdateTrafficMonitor("green");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
        
        @Override
        protected String doInBackground(URL... params) {
            try {

                URL url = params[0];
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                // A null encoding lets the parser detect it from the stream.
                xpp.setInput(url.openStream(), null);
                String currentTag = null;
				
				int eventType;
				eventType = xpp.getEventType();
				
                publishProgress("Parsing...");

				// Only start tags are inspected; for a known tag, next() moves to its text event
				// so getText returns the tag's content, e.g. <StatusMsg>FOUND</StatusMsg> sets
				// strStatusMsg to FOUND.
				while (eventType != XmlPullParser.END_DOCUMENT) {
				     if(eventType == XmlPullParser.START_TAG) {
				    	 currentTag = xpp.getName();

							if (currentTag.equals("WFKey")) {
								xpp.next();
								Log.e("XML","WFKey received");
								strWFKey=xpp.getText();
							}
							if (currentTag.compareTo("InviteCode")==0) {
								xpp.next();
								Log.e("XML","InviteCode = " +xpp.getText());
								strInviteCode=xpp.getText();
							}
							if (currentTag.compareTo("StatusMsg")==0) {
								xpp.next();
								Log.e("XML","StatusMsg = " +xpp.getText());
								strStatusMsg=xpp.getText();
							}
							
							if (currentTag.equals("ReturnCode")){
								xpp.next();
								strReturnCode = xpp.getText();
								Log.e("XMLList","ReturnCode = " +xpp.getText());

							}
					     }
				     // Advances past the text event already consumed for matched tags; the loop
				     // ends at END_DOCUMENT.
				     eventType = xpp.next();
				}
                return "Done...";

            } catch (Exception e) {
                // Any network or parse error ends here, leaving the fields at their sentinels or
                // partly filled.
                Log.e("Net", "Failed in parsing XML", e);
                return "Finished with failure.";
            }
        }
    }

    /**
     * Used for both a missing status and BADPASS, so the message covers an invalid name, a name in
     * use and a wrong password alike.
     */
    private void showBadAccountnameDialog(){
    	String strMessage1 = "You have selected an Account Name that is either invalid or in" +
    			"use or you've selected the wrong password, please try another " +
    			"nickname or the correct password.";
    	String strMsgSubject2 = "<p> </p>";
    	String strMsgTitle = "Weed Farmer Accountname Error";
    	
    	
    	TextView title = new TextView(MyAccountMain.this);
    	// You Can Customise your Title here
    	title.setText(strMsgTitle);
    	title.setBackgroundColor(Color.BLACK);
    	title.setPadding(10, 10, 10, 10);
    	title.setGravity(Gravity.CENTER);
    	title.setTextColor(Color.WHITE);
    	title.setTextSize(20);

    	AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MyAccountMain.this);
    	dlgAlert.setCustomTitle(title);
    	dlgAlert.setInverseBackgroundForced(true);
    	// The message is built as HTML, and the second paragraph holds just a space.
    	dlgAlert.setMessage(Html.fromHtml(
    			"<font size=6>" +
    			"<p>" +strMessage1+ "</p>"+
    			strMsgSubject2+
    			"</font>"
        		));
    			
    	
    	// A null listener means OK only dismisses the dialog; setCancelable also lets the back key
    	// close it.
    	dlgAlert.setPositiveButton("OK", null); 
    	dlgAlert.setCancelable(true);
    	
    	AlertDialog alert = dlgAlert.create();
    	alert.show();
    	
    }
}
