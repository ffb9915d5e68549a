/*
 * Stand-in for the MapMyFitness SDK's route list (not served): the routes a filter found.
 */
package com.mapmyfitness.mmdk.route;

import java.util.List;

public class MmdkRouteList {
	private final List<MmdkRoute> mRoutes;

	MmdkRouteList(List<MmdkRoute> routes) {
		mRoutes = routes;
	}

	public List<MmdkRoute> getRoutesList() {
		return mRoutes;
	}
}
