/*
 * Full-screen activity that loads the game's mobile guides page into a WebView.
 */
package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewer extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) { // Create an instance of a webviewer 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewer_fullscreen);
		WebView wv = (WebView) findViewById(R.id.web_holder);
		wv.loadUrl("http://www.game-portal.example/mobile/guides.html");
		// Sets the initial zoom to 100 percent, in place of the WebView's default scaling.
		wv.setInitialScale(100);
	}

}
