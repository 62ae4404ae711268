package com.jaldenor.android.weedfarmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class NetworkStatus {
	
	/**
	 * Static, so every new NetworkStatus replaces the activity that all instances use for system
	 * services and dialogs.
	 */
	static Activity mContext;

	public NetworkStatus (Activity parentContext) {
		mContext = parentContext;
	}
	

	/*
	 * Description: Checks the Network Connectivity Status. If the network is not
	 * available or is not connected, or the host does not respond, an error
	 * message will be displayed.
	 */
	public void CheckNetworkStatus() {

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo ni;			 
 		 
 		// getNetworkInfo gives null when the device has no network of this type, which counts as
 		// neither available nor connected.
 		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
 		boolean isMobileDataAvailable = ni != null && ni.isAvailable();
 		boolean isMobileDataConnected = ni != null && ni.isConnected();
 	 
 		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
 		boolean isWifiDataAvailable = ni != null && ni.isAvailable();
 		boolean isWifiDataConnected = ni != null && ni.isConnected();
 		
 		// Test to see if the host is alive, on a worker thread: Android refuses network calls on the UI thread
 		FutureTask<Boolean> hostCheck = new FutureTask<Boolean>(new Callable<Boolean>() {
 			public Boolean call() { return isOnline (mContext); }
 		});
 		new Thread(hostCheck).start();
 		boolean isHostAlive;
 		try { isHostAlive = hostCheck.get(); } catch (Exception e) { isHostAlive = false; }
 
 		 
 		// The three checks are independent, so a single call can open up to three dialogs, one
 		// over another.
 		if(!isMobileDataConnected && !isWifiDataConnected){
 			//Message user that no connection is present
 			showNetworkErrorDialog();
 		}
 		if(!isMobileDataAvailable && !isWifiDataAvailable){
 			//Message user that no connection is present
 			showNetworkErrorDialog();
 		}
 		if(!isHostAlive) {
 			showHostErrorDialog();
 		}
 	 		
	}
	
	/*
	 * Description: If the network is not available and/or disabled then an error message
	 * will be displayed to the user.
	 */
	private void showNetworkErrorDialog(){



	  TextView title = new TextView(mContext);
	  title.setText("Network Error");
	  title.setBackgroundColor(Color.BLACK);
	  title.setPadding(10, 10, 10, 10);
	  title.setGravity(Gravity.CENTER);
	  title.setTextColor(Color.WHITE);
	  title.setTextSize(20);

	  
	  AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mContext); 
	  dlgAlert.setCustomTitle(title);
	  
	  dlgAlert.setInverseBackgroundForced(true);
	  dlgAlert.setMessage(Html.fromHtml("<font size=6>" +
			  							   "<p>Weed Famer has encountered a network " +
			  							  	"connectivity error.</p>" + 
					  					 "<p>Please check your connection settings and " +
			  								"try again.</p>" +
			  							"<p> </p>" +
			  							"<p>If this error persists, please contact your mobile carrier provider.</p>" +
			  							"</font>"));
	  dlgAlert.setPositiveButton("OK", null);
	  // The dialog has no actions of its own. OK and Back only dismiss it.
	  dlgAlert.setCancelable(true);
	  AlertDialog alert = dlgAlert.create();
	  
	  alert.show();
	}

	/*
	 * Description: If the host servers are not available an error message will be
	 * displayed to the user.
	 */
	private void showHostErrorDialog(){
	
		
		
	  TextView title = new TextView(mContext);
	  title.setText("Network Error");
	  title.setBackgroundColor(Color.BLACK);
	  title.setPadding(10, 10, 10, 10);
	  title.setGravity(Gravity.CENTER);
	  title.setTextColor(Color.WHITE);
	  title.setTextSize(20);

	  
	  AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mContext); 
	  dlgAlert.setCustomTitle(title);
	  
	  dlgAlert.setInverseBackgroundForced(true);
	  dlgAlert.setMessage(Html.fromHtml("<font size=6>" +
			  							   "<p>Weed Famer has encountered a server " +
			  							  	"issue.</p>" + 
					  					 "<p>Please check our Network Status Page for more " +
			  								"information.</p>" +
			  							"<p> </p>" +
			  							"<p>If this error persists, please try again in a couple of hours.</p>" +
			  							"</font>"));
	  dlgAlert.setPositiveButton("OK", null);
	  dlgAlert.setCancelable(true);
	  AlertDialog alert = dlgAlert.create();
	  
	  alert.show();
	}
	


	public static int ipToInt(String addr) {
	    String[] addrArray = addr.split("\\.");

	    int num = 0;
	    for (int i=0;i<addrArray.length;i++) {
	        int power = 3-i;

	        num += ((Integer.parseInt(addrArray[i])%256 * Math.pow(256,power)));
	    }
	    return num;
	}

	public static String intToIp(int i) {

	   return (( i >> 24 ) & 0xFF ) + "." +
	               ((i >> 16 ) & 0xFF) + "." +
	               ((i >> 8 ) & 0xFF) + "." +
	               ( i & 0xFF) ;
	}

		public static boolean isOnline(Context context){
		try
		{
		   ConnectivityManager cm = (ConnectivityManager) context.
		    getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo activeInfo = cm.getActiveNetworkInfo();
		   // The server is only contacted when some network is connected or connecting; otherwise
		   // the result is false without any request.
		   if(activeInfo != null && activeInfo.isConnectedOrConnecting()){
		    URL url = new URL(
		      "http://www.game-server.example/WS_GetMOTD.aspx");
		    HttpURLConnection urlc = (HttpURLConnection)url
		      .openConnection();
		    urlc.setRequestProperty("User-Agent", "My Android Demo");
		    urlc.setRequestProperty("Connection", "close"); 
		    // Limits the time to connect, and to wait for the answer, to one second each.
		    urlc.setConnectTimeout(1000); 
		    urlc.setReadTimeout(1000);
		    urlc.connect();
		         // Any status other than 200 counts as offline, as does any IOException raised on
		         // the way.
		         return (urlc.getResponseCode() == 200);
		   }
		}
		catch (IOException e)
		 {
		   e.printStackTrace();
		 }
		return false;
		}
	

}
