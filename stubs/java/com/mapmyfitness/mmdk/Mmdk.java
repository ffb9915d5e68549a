/*
 * Stand-in for the MapMyFitness SDK entry point (not served): keeps the application context and
 * the consumer key that the app starts it with; whether the user is signed in to MapMyFitness;
 * the route manager (route/MmdkRouteManager).
 */
package com.mapmyfitness.mmdk;

import android.content.Context;

public class Mmdk {
	private static Context sContext;
	private static String sConsumerKey;
	private static boolean sUserLoggedIn;
	private static MmdkFactory sFactory = new MmdkFactory();

	public static void initialize(Context context, String consumerKey, String consumerSecret) {
		sContext = context.getApplicationContext();
		sConsumerKey = consumerKey;
		sUserLoggedIn = false;
		sFactory = new MmdkFactory();
	}

	public static boolean isUserLoggedIn() {
		return sUserLoggedIn;
	}

	/** The user signs in on MapMyFitness' own page (done by a test or the start). */
	public static void signIn() {
		sUserLoggedIn = true;
	}

	public static MmdkFactory getFactory() {
		return sFactory;
	}
}
