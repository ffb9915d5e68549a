/*
 * Stand-in for Google Maps' Marker (Play services, not served): a marker on the stand-in map,
 * which keeps it until it is removed or the map is cleared.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mOnMap;
	private LatLng mPosition;
	private final String mTitle;
	private boolean mDraggable;
	private boolean mVisible;
	private boolean mInfoWindowShown;
	public final BitmapDescriptor icon;

	public Marker(List<Marker> onMap, MarkerOptions options) {
		mOnMap = onMap;
		mPosition = options.position;
		mTitle = options.title;
		mDraggable = options.draggable;
		mVisible = options.visible;
		icon = options.icon;
		onMap.add(this);
	}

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

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void remove() {
		mOnMap.remove(this);
	}
}
