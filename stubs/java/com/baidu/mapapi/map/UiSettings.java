/*
 * Stand-in for the Baidu map SDK's UiSettings (not served): keeps the gesture setting.
 */
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean mZoomGestures = true;

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return mZoomGestures;
	}
}
