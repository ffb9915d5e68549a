/*
 * Stand-in for the Baidu map SDK's PolylineOptions (not served).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;
	private int mColor = 0xff000000;
	private int mWidth = 5;
	private int mZIndex;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay() {
		Polyline p = new Polyline();
		p.setPoints(mPoints);
		p.mColor = mColor;
		p.mWidth = mWidth;
		p.mZIndex = mZIndex;
		return p;
	}
}
