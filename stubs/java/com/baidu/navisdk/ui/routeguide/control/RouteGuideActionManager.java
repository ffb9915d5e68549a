/*
 * Stand-in for the Baidu navigation SDK's guidance actions (the SDK can't be had): whether the
 * guidance is in the pick-point view or back in the navigation view.
 */
package com.baidu.navisdk.ui.routeguide.control;

public class RouteGuideActionManager {
	private static final RouteGuideActionManager sInstance = new RouteGuideActionManager();
	private boolean mPicking = true; // the pick-point view is open until it is left
	private boolean mNaviViewShown;

	public static RouteGuideActionManager getInstance() {
		return sInstance;
	}

	public void exitPickPoint() {
		mPicking = false;
	}

	public void restoreNaviView() {
		mNaviViewShown = true;
	}

	public boolean isPicking() {
		return mPicking;
	}

	public boolean isNaviViewShown() {
		return mNaviViewShown;
	}
}
