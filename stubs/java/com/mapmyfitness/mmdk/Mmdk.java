/*
 * Stand-in for the MapMyFitness SDK entry point (not served): keeps the application context and
 * the consumer key that the app starts it with; whether a user is logged in; its route manager.
 */
package com.mapmyfitness.mmdk;

import android.content.Context;

public class Mmdk {
	private static Context sContext;
	private static String sConsumerKey;
	private static boolean sLoggedIn;
	private static final Factory sFactory = new Factory();

	public static class Factory {
		private final com.mapmyfitness.mmdk.route.MmdkRouteManager mRouteManager = new com.mapmyfitness.mmdk.route.MmdkRouteManager();

		public com.mapmyfitness.mmdk.route.MmdkRouteManager getRouteManager() {
			return mRouteManager;
		}
	}

	public static boolean isUserLoggedIn() {
		return sLoggedIn;
	}

	public static Factory getFactory() {
		return sFactory;
	}

	public static void initialize(Context context, String consumerKey, String consumerSecret) {
		sContext = context.getApplicationContext();
		sConsumerKey = consumerKey;
	}
}
