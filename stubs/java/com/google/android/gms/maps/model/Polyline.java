/*
 * Stand-in for Google Maps' Polyline (Play services, not served): a line drawn on the stand-in map.
 */
package com.google.android.gms.maps.model;

import java.util.Collections;
import java.util.List;

public final class Polyline {
	public final List<LatLng> points;
	public final int color;
	public final float zIndex;

	public Polyline(PolylineOptions options) {
		points = Collections.unmodifiableList(options.points);
		color = options.color;
		zIndex = options.zIndex;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
