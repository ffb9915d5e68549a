/*
 * Stand-in for the MapMyFitness SDK's factory (not served): hands out the route manager.
 */
package com.mapmyfitness.mmdk;

import com.mapmyfitness.mmdk.route.MmdkRouteManager;

public class MmdkFactory {
	private final MmdkRouteManager mRouteManager = new MmdkRouteManager();

	public MmdkRouteManager getRouteManager() {
		return mRouteManager;
	}
}
