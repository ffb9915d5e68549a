/*
 * Stand-in for the Baidu map SDK's BaiduMap (not served): renders nothing, records the overlays,
 * map type and map status that the code sets, and lets a test or the start do the user's taps
 * (long press, marker tap, marker drag).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final UiSettings mUiSettings = new UiSettings();
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private OnMapLongClickListener mLongClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMarkerDragListener mMarkerDragListener;

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mMarkerDragListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	public void clear() {
		for (Overlay o : mOverlays) {
			o.mMap = null;
		}
		mOverlays.clear();
	}

	/** What is drawn now, in the order it was added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.applyTo(mStatus);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	/** The user presses and holds the map at a point. */
	public void longPress(LatLng point) {
		if (mLongClickListener != null) {
			mLongClickListener.onMapLongClick(point);
		}
	}

	/** The user taps a marker on the map. */
	public boolean tapMarker(Marker marker) {
		return mOverlays.contains(marker) && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** The user drags a draggable marker to a point. */
	public void dragMarker(Marker marker, LatLng to) {
		if (!mOverlays.contains(marker) || !marker.isDraggable()) {
			return;
		}
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDrag(marker);
			mMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}
