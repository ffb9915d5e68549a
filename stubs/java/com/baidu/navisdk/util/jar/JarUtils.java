/*
 * Stand-in for the Baidu navigation SDK's resource access (the SDK can't be had): its nsdk_*
 * resources are the app's own here, so they are read from the app's resources.
 */
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {
	private static Resources sResources;

	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		sResources = activity.getResources();
		return LayoutInflater.from(activity).inflate(layoutId, root);
	}

	public static Resources getResources() {
		return sResources;
	}
}
