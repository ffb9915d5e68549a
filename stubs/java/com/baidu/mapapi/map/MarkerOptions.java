/*
 * Stand-in for the Baidu map SDK's MarkerOptions (not served).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private String mTitle;
	private boolean mDraggable;
	private boolean mVisible = true;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	/**
	 * Drops the anchor here, unlike the Baidu SDK, which places that point of the icon on the
	 * position.
	 */
	public MarkerOptions anchor(float x, float y) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPosition == null) {
			throw new IllegalArgumentException("marker position not set");
		}
		Marker m = new Marker();
		m.mPosition = mPosition;
		m.mTitle = mTitle;
		m.mDraggable = mDraggable;
		m.mVisible = mVisible;
		m.mIcon = mIcon;
		return m;
	}
}
