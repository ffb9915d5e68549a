/*
 * Stand-in for the MapMyFitness SDK entry point (not served): keeps the application context and
 * the consumer key that the app starts it with; the user's login goes through the SDK's sign-in page
 * (MmdkSignInActivity), started for the app's request code; the route manager (route/MmdkRouteManager).
 */
package com.mapmyfitness.mmdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Mmdk {
	private static Context sContext;
	private static String sConsumerKey;
	private static MmdkFactory sFactory = new MmdkFactory();

	public static void initialize(Context context, String consumerKey, String consumerSecret) {
		sContext = context.getApplicationContext();
		sConsumerKey = consumerKey;
		sFactory = new MmdkFactory();
	}

	/** The signed-in state, kept on the phone as the SDK keeps its credentials. */
	static SharedPreferences login() {
		return sContext.getSharedPreferences("mmdk", Context.MODE_PRIVATE);
	}

	public static boolean isUserLoggedIn() {
		return login().getBoolean("signedIn", false);
	}

	/** The user signs in on MapMyFitness' own page (MmdkSignInActivity, or a test). */
	public static void signIn() {
		login().edit().putBoolean("signedIn", true).commit();
	}

	public static boolean loginUser(int requestCode, Activity activity) {
		if (sConsumerKey == null) {
			return false;
		}
		activity.startActivityForResult(new Intent(activity, MmdkSignInActivity.class), requestCode);
		return true;
	}

	public static void logoutUser() {
		login().edit().putBoolean("signedIn", false).commit();
	}

	public static MmdkFactory getFactory() {
		return sFactory;
	}
}
