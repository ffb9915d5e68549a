/*
 * Stand-in for Google Play services' ConnectionResult (Play services are not served): the result
 * codes that the app compares, and a failed connection's resolution (an activity to start).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int NETWORK_ERROR = 7;

	private final int mStatusCode;
	private final Intent mResolution;

	public ConnectionResult(int statusCode, Intent resolution) {
		mStatusCode = statusCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mStatusCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(mResolution, requestCode);
	}
}
