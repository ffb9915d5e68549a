/*
 * Stand-in for the Baidu search SDK's RouteStep (not served): one leg of a route.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
	protected List<LatLng> mWayPoints;
	protected double mDistance;

	public List<LatLng> getWayPoints() {
		return mWayPoints;
	}

	/** In metres. */
	public double getDistance() {
		return mDistance;
	}
}
