/*
 * Shows a two-button confirmation screen and hands the answer back to the starting activity as a
 * "ReturnValue" extra: "1" when delete is pressed, "0" on cancel or the back key. Both answers use
 * RESULT_OK, so the caller must read the extra to tell them apart.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class ConfirmDelete extends Activity implements OnClickListener  {
	
	
	static final int DELETE_CONFIRM_DIALOG_REQUEST = 99099;	
	StateManager mStateManager;
	String mDialogType = "NONE";	
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mStateManager = new StateManager(this);
        
        setContentView(R.layout.confirm_delete_dialog);	

        // Capture our button from layout
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        // Capture OnClickListener
        btnCancel.setOnClickListener(this);	


        // Capture our button from layout
        Button btnDelete = (Button)findViewById(R.id.btnDelete);
        // Capture OnClickListener
        btnDelete.setOnClickListener(this);           	
    }	
	
    
	public void onClick(View v) {
		// Both buttons share this listener, so the view ID picks the outcome; any other view ID
		// matches no case and does nothing.
		switch (v.getId()) {
		case R.id.btnDelete:

			ReturnDeleteNickname();

			break;
			
		case R.id.btnCancel:

		
			exitDialog();
			

			
			break;

		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is turned into a cancel so the caller still receives a "0" answer rather than no
		// extra at all.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{

			exitDialog();

		}

		// Returns false for every key, back included, so the event is reported as not consumed.
		return(false);
	}	
    
	
	private void exitDialog() 
	{
	    Intent returnIntent = new Intent();
	    returnIntent.putExtra("ReturnValue", "0");
	    setResult(RESULT_OK, returnIntent);                
		finish();
	}   	
	
	private void ReturnDeleteNickname() {

       	
    	Intent returnIntent = new Intent();
    	//need to send back one item
    		returnIntent.putExtra("ReturnValue", "1");
    		setResult(RESULT_OK, returnIntent);                
    	finish();		
	}	
}
