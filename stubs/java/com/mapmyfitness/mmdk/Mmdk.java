/*
 * Stand-in for the MapMyFitness SDK entry point (not served): keeps the application context and
 * the consumer key that the app starts it with.
 */
package com.mapmyfitness.mmdk;

import android.content.Context;

public class Mmdk {
	private static Context sContext;
	private static String sConsumerKey;

	public static void initialize(Context context, String consumerKey, String consumerSecret) {
		sContext = context.getApplicationContext();
		sConsumerKey = consumerKey;
	}
}
