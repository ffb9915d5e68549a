/*
 * Stand-in for the Baidu map SDK's Polyline (not served).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
	List<LatLng> mPoints;
	int mColor;
	int mWidth;

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public void setPoints(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return mColor;
	}

	public int getWidth() {
		return mWidth;
	}
}
