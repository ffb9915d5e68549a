/*
 * Stand-in for Google Maps' GoogleMap (Play services, not served): a map that draws nothing but
 * keeps what the code puts on it (markers, lines, camera, map type), and lets a test or the start
 * do the user's taps (longPress, click, clickMarker, dragMarker).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public LatLng cameraTarget;
	public float cameraZoom = 2;
	public boolean myLocationEnabled;
	private int mMapType = MAP_TYPE_NORMAL;
	private final UiSettings mUiSettings = new UiSettings();
	private OnMapClickListener mMapClickListener;
	private OnMapLongClickListener mMapLongClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMarkerDragListener mMarkerDragListener;

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mMarkerDragListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(markers, options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		if (update.zoom >= 0) {
			cameraZoom = update.zoom;
		}
	}

	/** The user taps the map at point. */
	public void click(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}

	/** The user long-presses the map at point. */
	public void longPress(LatLng point) {
		if (mMapLongClickListener != null) {
			mMapLongClickListener.onMapLongClick(point);
		}
	}

	/** The user taps a marker; unless the code handles it, the map shows its info window. */
	public void clickMarker(Marker marker) {
		if (!markers.contains(marker)) {
			throw new IllegalStateException("marker is not on the map");
		}
		if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/** The user drags a marker to point; only a draggable marker moves. */
	public void dragMarker(Marker marker, LatLng point) {
		if (!markers.contains(marker) || !marker.isDraggable()) {
			throw new IllegalStateException("marker can't be dragged");
		}
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(point);
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDrag(marker);
			mMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}
