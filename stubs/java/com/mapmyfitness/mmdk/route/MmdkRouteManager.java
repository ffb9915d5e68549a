/*
 * Stand-in for the MapMyFitness SDK's route manager (not served): keeps the routes that a test or
 * the start puts in (putRoute), finds those a filter asks for (a NEARBY filter: routes starting
 * within the search radius of its location, with a length between its minimum and maximum), and
 * gives a route's points. Answers come on a thread of their own, as from the network.
 */
package com.mapmyfitness.mmdk.route;

import android.location.Location;

import com.mapmyfitness.mmdk.error.MmdkError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MmdkRouteManager {
	public interface MmdkRouteListCallback {
		void onCallback(MmdkRouteList data, MmdkError error);
	}

	public interface MmdkRouteDataCallback {
		void onCallback(MmdkRouteData data, MmdkError error);
	}

	private final Map<Long, MmdkRoute> mRoutes = new ConcurrentHashMap<Long, MmdkRoute>();
	private final Map<Long, List<Location>> mPoints = new ConcurrentHashMap<Long, List<Location>>();
	private final Map<Long, Boolean> mSaved = new ConcurrentHashMap<Long, Boolean>();

	/** Puts in a route with its points; its length is measured along them. */
	public MmdkRoute putRoute(String name, boolean saved, double[]... latLngs) {
		List<Location> points = new ArrayList<Location>();
		double distance = 0;
		for (double[] latLng : latLngs) {
			Location location = new Location("mmf");
			location.setLatitude(latLng[0]);
			location.setLongitude(latLng[1]);
			if (!points.isEmpty()) {
				distance += points.get(points.size() - 1).distanceTo(location);
			}
			points.add(location);
		}
		MmdkRoute route = new MmdkRoute(mRoutes.size() + 1, name, distance);
		mRoutes.put(route.getRouteId(), route);
		mPoints.put(route.getRouteId(), points);
		mSaved.put(route.getRouteId(), saved);
		return route;
	}

	public MmdkRouteFilter getRouteFilter() {
		return new MmdkRouteFilter();
	}

	public void getRouteList(final MmdkRouteFilter filter, final MmdkRouteListCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				List<MmdkRoute> found = new ArrayList<MmdkRoute>();
				for (long id = 1; id <= mRoutes.size(); id++) {
					MmdkRoute route = mRoutes.get(id);
					if (!filter.includeUnsaved && !mSaved.get(id)) {
						continue;
					}
					if (route.getDistance() < filter.minDistance || route.getDistance() > filter.maxDistance) {
						continue;
					}
					if (filter.location != null && filter.location.distanceTo(mPoints.get(id).get(0)) > filter.searchRadius) {
						continue;
					}
					found.add(route);
				}
				found = found.subList(Math.min(filter.startRecordIndex, found.size()), found.size());
				callback.onCallback(new MmdkRouteList(new ArrayList<MmdkRoute>(found)), null);
			}
		}).start();
	}

	public void getRoute(final long routeId, final MmdkRouteDataCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				List<Location> points = mPoints.get(routeId);
				if (points == null) {
					callback.onCallback(null, new MmdkError(MmdkError.MmdkErrorType.NOT_FOUND, new IllegalArgumentException("no route " + routeId)));
				} else {
					callback.onCallback(new MmdkRouteData(new ArrayList<Location>(points)), null);
				}
			}
		}).start();
	}
}
