/*
 * Keeps process-wide state for the app. onCreate saves the application context, initializes Mmdk
 * with the consumer key and secret, and records the SDK level. On API 18 and later it also stops
 * two services by action name. Other screens read and reset the static training mode and route
 * favorite through the helpers below.
 */
package com.cynovia.spinningbike;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cynovia.spinningbike.util.RouteFavorite;
import com.mapmyfitness.mmdk.Mmdk;

public class ADApplication extends Application {

	/**
	 * Set in onCreate, so getAppContext returns null until the Application object has been
	 * created.
	 */
	private static Context mContext;
	public static final int TrainingModeNormal = 100;
	public static final int TrainingModeRoute = 101;
	public static final int TrainingModeRouteFavorites = 102;
	public static final int TrainingModeRouteMMF = 103;
	public static final String APP_CONSUMER = "YOUR_APP_CONSUMER_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	
	public static boolean logoReceivedBefore = false;						
	/**
	 * Copied from SDK_INT in onCreate and read by ADDeviceListActivity to guard calls that exist
	 * only from API 18; it is zero before onCreate runs.
	 */
	public static int currentapiVersion;
	public static boolean baiduWorkoutStarted = false;
	public static int TrainingMode = TrainingModeNormal;			// one of the TrainingMode* constants
	public static RouteFavorite routeFavorite = null;   
	
	public void onCreate() {
		super.onCreate();
		
		mContext = getApplicationContext();
		
		Mmdk.initialize(this, APP_CONSUMER, APP_SECRET);
		
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Stops the Bluetooth services by implicit intent action so the app starts without one
		// left running.
		if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {  // for api18 later
			Intent mServiceIntent = new Intent(
			"com.cynovia.spinningbike.api.ADBluetoothService");
			stopService(mServiceIntent);
			Intent leServiceIntent = new Intent("com.issc.impl.LeService");
			stopService(leServiceIntent);
		} 
	}
	
	public static Context getAppContext() {
    	return ADApplication.mContext;
	}
	
	/**
	 * Resets the mode and the favorite together, so a route favorite never remains set in normal
	 * mode.
	 */
	public static void clearRouteModeStatus(){
		ADApplication.TrainingMode = ADApplication.TrainingModeNormal;
		ADApplication.routeFavorite = null;
	}
	
	public static void setRouteFavorite(RouteFavorite rf){
		ADApplication.routeFavorite = rf;
	}
	
	public static RouteFavorite getRouteFavorite(){
		return ADApplication.routeFavorite;
	}
}
