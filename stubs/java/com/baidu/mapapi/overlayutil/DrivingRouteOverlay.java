/*
 * Stand-in for the Baidu map SDK's driving route overlay (not served): the route as one line.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the whole route as a single polyline through every step's way points; the SDK's overlay
 * also places start and end markers.
 */
public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine mRoute;

	public DrivingRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(DrivingRouteLine route) {
		mRoute = route;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRoute != null) {
			List<LatLng> points = new ArrayList<LatLng>();
			for (DrivingRouteLine.DrivingStep step : mRoute.getAllStep()) {
				points.addAll(step.getWayPoints());
			}
			options.add(new PolylineOptions().points(points).width(10).color(0xAA00A000));
		}
		return options;
	}
}
