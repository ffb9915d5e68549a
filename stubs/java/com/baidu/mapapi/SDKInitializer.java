/*
 * Stand-in for the Baidu map SDK's start (not served): remembers that the SDK was initialised,
 * which MapView needs before it can be inflated.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return sContext != null;
	}
}
