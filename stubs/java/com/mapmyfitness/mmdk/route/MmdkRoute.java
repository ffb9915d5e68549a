/*
 * Stand-in for the MapMyFitness SDK's route (not served): an id, a name and its points.
 */
package com.mapmyfitness.mmdk.route;

import android.location.Location;

import java.util.List;

public class MmdkRoute {
	private final long mRouteId;
	private final String mName;
	final List<Location> mPoints;

	public MmdkRoute(long routeId, String name, List<Location> points) {
		mRouteId = routeId;
		mName = name;
		mPoints = points;
	}

	public long getRouteId() {
		return mRouteId;
	}

	public String getName() {
		return mName;
	}
}
