/*
 * Stand-in for the MapMyFitness SDK's route summary (not served): a route's id, name and length
 * in metres.
 */
package com.mapmyfitness.mmdk.route;

public class MmdkRoute {
	private final long mRouteId;
	private final String mName;
	private final double mDistance;

	MmdkRoute(long routeId, String name, double distance) {
		mRouteId = routeId;
		mName = name;
		mDistance = distance;
	}

	public long getRouteId() {
		return mRouteId;
	}

	public String getName() {
		return mName;
	}

	/** In metres. */
	public double getDistance() {
		return mDistance;
	}
}
