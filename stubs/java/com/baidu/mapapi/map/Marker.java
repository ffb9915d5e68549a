/*
 * Stand-in for the Baidu map SDK's Marker (not served).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	LatLng mPosition;
	String mTitle;
	boolean mDraggable;
	BitmapDescriptor mIcon;

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	public void setDraggable(boolean draggable) {
		mDraggable = draggable;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
