/*
 * Stand-in for the Baidu route planning service (not served): plans a driving route from the
 * start through the pass-by points to the end, one step per leg, each leg's way points at most
 * STEP_METRES apart, with the route's real length; answers on the main thread as the service does.
 */
package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
	static final double STEP_METRES = 100;

	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		List<PlanNode> nodes = new ArrayList<PlanNode>();
		nodes.add(option.mFrom);
		if (option.mPassBy != null) {
			nodes.addAll(option.mPassBy);
		}
		nodes.add(option.mTo);
		boolean located = true;
		for (PlanNode n : nodes) {
			located &= n != null && n.mLocation != null;
		}
		if (!located) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			DrivingRouteLine line = new DrivingRouteLine();
			for (int i = 0; i + 1 < nodes.size(); i++) {
				line.getAllStep().add(leg(nodes.get(i).mLocation, nodes.get(i + 1).mLocation, i + 2 == nodes.size()));
			}
			result.mLines.add(line);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	/** A straight leg; the last leg also holds the end point (the next leg starts with it otherwise). */
	private static DrivingRouteLine.DrivingStep leg(LatLng a, LatLng b, boolean last) {
		float[] d = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
		int parts = Math.max(1, (int) Math.ceil(d[0] / STEP_METRES));
		List<LatLng> points = new ArrayList<LatLng>();
		for (int k = 0; k < parts || (last && k == parts); k++) {
			double f = (double) k / parts;
			points.add(new LatLng(a.latitude + f * (b.latitude - a.latitude), a.longitude + f * (b.longitude - a.longitude)));
		}
		return new DrivingRouteLine.DrivingStep(points, d[0]);
	}
}
