/*
 * Stand-in for the Baidu map SDK's Overlay (not served): something drawn on the map.
 */
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap mMap;
	boolean mVisible = true;
	int mZIndex;

	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public int getZIndex() {
		return mZIndex;
	}
}
