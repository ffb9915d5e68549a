/*
 * Stand-in for the Baidu search SDK's RouteLine (not served): a route made of steps.
 */
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {
	protected final List<T> mSteps = new ArrayList<T>();

	public List<T> getAllStep() {
		return mSteps;
	}

	/** The route's length in metres, the sum of its steps. */
	public double getDistance() {
		double d = 0;
		for (T step : mSteps) {
			d += step.getDistance();
		}
		return d;
	}
}
