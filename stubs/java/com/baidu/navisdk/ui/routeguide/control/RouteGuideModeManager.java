/*
 * Stand-in for the Baidu navigation SDK's guidance mode manager (the SDK can't be had): keeps the
 * mode the views set.
 */
package com.baidu.navisdk.ui.routeguide.control;

public class RouteGuideModeManager {
	private static final RouteGuideModeManager sInstance = new RouteGuideModeManager();
	private int mMode;

	public static RouteGuideModeManager getInstance() {
		return sInstance;
	}

	public void updateMode(int mode) {
		mMode = mode;
	}

	public int getMode() {
		return mMode;
	}
}
