/*
 * Stand-in for the Baidu search SDK's DrivingRouteLine (not served): a driving route of steps.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
		DrivingStep(List<LatLng> wayPoints, double distance) {
			mWayPoints = wayPoints;
			mDistance = distance;
		}
	}
}
