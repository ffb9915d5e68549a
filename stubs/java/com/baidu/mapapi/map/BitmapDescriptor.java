/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served): the resource a marker is drawn with.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
