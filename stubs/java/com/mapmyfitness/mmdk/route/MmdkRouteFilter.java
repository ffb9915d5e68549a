/*
 * Stand-in for the MapMyFitness SDK's route filter (not served): which routes a search asks for.
 */
package com.mapmyfitness.mmdk.route;

import android.location.Location;

public class MmdkRouteFilter {
	public enum MmdkRouteType { NEARBY }

	boolean includeUnsaved = true;
	MmdkRouteType routeType = MmdkRouteType.NEARBY;
	double maxDistance = Double.MAX_VALUE;
	double minDistance = 0;
	double searchRadius = Double.MAX_VALUE;
	int startRecordIndex = 0;
	Location location;

	public MmdkRouteFilter setIncludeUnsaved(boolean includeUnsaved) {
		this.includeUnsaved = includeUnsaved;
		return this;
	}

	public MmdkRouteFilter setRouteType(MmdkRouteType routeType) {
		this.routeType = routeType;
		return this;
	}

	public MmdkRouteFilter setMaxDistance(double maxDistance) {
		this.maxDistance = maxDistance;
		return this;
	}

	public MmdkRouteFilter setMinDistance(double minDistance) {
		this.minDistance = minDistance;
		return this;
	}

	public MmdkRouteFilter setSearchRadius(double searchRadius) {
		this.searchRadius = searchRadius;
		return this;
	}

	public MmdkRouteFilter setStartRecordIndex(int startRecordIndex) {
		this.startRecordIndex = startRecordIndex;
		return this;
	}

	public MmdkRouteFilter setLocation(Location location) {
		this.location = location;
		return this;
	}
}
