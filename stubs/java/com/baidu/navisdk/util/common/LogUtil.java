/*
 * Stand-in for the Baidu navigation SDK's log helper (the SDK can't be had).
 */
package com.baidu.navisdk.util.common;

import android.util.Log;

public class LogUtil {
	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
