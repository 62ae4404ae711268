/*
 * Main menu screen. onCreate picks a layout from the display size, makes this activity the click
 * listener of three buttons, and runs a network status check. onClick then starts NickNameHome,
 * WebViewer or MyAccountMain on top of the menu, chosen by the clicked view's id.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * The launcher: the main menu, which starts the game, the guide and the account options.
 */
public class MainMenu extends Activity
	implements View.OnClickListener
	{
	/**
	 * Default layout. It is kept for widths 321 to 479 and for 480-wide screens whose height is
	 * neither 800 nor 854.
	 */
	private int RunLayout = R.layout.mainmenu;

	private int width;
	private int height;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // get the display size
	    WindowManager w = getWindowManager();
	    Display d = w.getDefaultDisplay();
	    width = d.getWidth();
	    height = d.getHeight();

	    // small resolutions
	    if (width <= 320)
	    	RunLayout = R.layout.mainmenu_480;
	    // WVGA resolution
	    if (width == 480) {
		    // 800 WVGA
		    if (height == 800)
		    	RunLayout = R.layout.mainmenu_800;
		    // 480x854
		    if (height == 854)
		    	RunLayout = R.layout.mainmenu_854;
	    }
	    // everything else
	    if (width > 480) {
	    	RunLayout = R.layout.mainmenu_large_rez;
	    }
	    // The layout must be set before findViewById runs. Each layout chosen above must hold all
	    // three button ids, or the setOnClickListener calls below throw NullPointerException.
	    setContentView(RunLayout);
		Button btnStartGame 					= (Button) findViewById(R.id.StartGameButton);
		btnStartGame.setOnClickListener(this);
		Button btnHowtoPlay 					= (Button) findViewById(R.id.HowtoPlayButton);
		btnHowtoPlay.setOnClickListener(this);
		Button btnOptions 						= (Button) findViewById(R.id.OptionsButton);
		btnOptions.setOnClickListener(this);

		new NetworkStatus(this).CheckNetworkStatus();
	}

	@Override
	public void onClick(View v) {
		// The menu is not finished, so going back from any started screen returns here.
		switch (v.getId()) {
		case R.id.StartGameButton:
			Intent myIntent = new Intent(MainMenu.this, NickNameHome.class);
			startActivity(myIntent);
			break;
		case R.id.HowtoPlayButton:
			myIntent = new Intent(MainMenu.this, WebViewer.class);
			startActivity(myIntent);
			break;
		case R.id.OptionsButton:
			myIntent = new Intent(MainMenu.this, MyAccountMain.class);
			startActivity(myIntent);
			break;
		default:
			//do nothing
		}
	}
}
