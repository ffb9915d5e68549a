/*
 * Stand-in for the MapMyFitness SDK's route data (not served): the route's points.
 */
package com.mapmyfitness.mmdk.route;

import android.location.Location;

import java.util.List;

public class MmdkRouteData {
	private final List<Location> mPoints;

	MmdkRouteData(List<Location> points) {
		mPoints = points;
	}

	public List<Location> getLocationPoints() {
		return mPoints;
	}
}
