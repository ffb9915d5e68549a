/*
 * Stand-in for the MapMyFitness SDK's route manager (not served): keeps the routes put in by the
 * test or the start and gives a route's points by its id.
 */
package com.mapmyfitness.mmdk.route;

import com.mapmyfitness.mmdk.error.MmdkError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MmdkRouteManager {
	public interface MmdkRouteDataCallback {
		void onCallback(MmdkRouteData data, MmdkError error);
	}

	public interface MmdkRouteListCallback {
		void onCallback(MmdkRouteList data, MmdkError error);
	}

	public final List<MmdkRoute> routes = new CopyOnWriteArrayList<MmdkRoute>();
	private final MmdkRouteFilter mFilter = new MmdkRouteFilter();

	public MmdkRouteFilter getRouteFilter() {
		return mFilter;
	}

	public void getRoute(long routeId, MmdkRouteDataCallback callback) {
		for (MmdkRoute r : routes) {
			if (r.getRouteId() == routeId) {
				callback.onCallback(new MmdkRouteData(r.mPoints), null);
				return;
			}
		}
		callback.onCallback(null, new MmdkError("NOT_FOUND", new IllegalArgumentException("no route " + routeId)));
	}
}
