/*
 * Stand-in for the MapMyFitness SDK's route filter (not served): what a route search asks for.
 */
package com.mapmyfitness.mmdk.route;

import android.location.Location;

public class MmdkRouteFilter {
	public enum MmdkRouteType {
		NEARBY
	}

	boolean mIncludeUnsaved;
	MmdkRouteType mRouteType;
	double mMaxDistance;
	double mMinDistance;
	double mSearchRadius;
	int mStartRecordIndex;
	Location mLocation;

	public MmdkRouteFilter setIncludeUnsaved(boolean include) {
		mIncludeUnsaved = include;
		return this;
	}

	public MmdkRouteFilter setRouteType(MmdkRouteType type) {
		mRouteType = type;
		return this;
	}

	public MmdkRouteFilter setMaxDistance(double metres) {
		mMaxDistance = metres;
		return this;
	}

	public MmdkRouteFilter setMinDistance(double metres) {
		mMinDistance = metres;
		return this;
	}

	public MmdkRouteFilter setSearchRadius(double metres) {
		mSearchRadius = metres;
		return this;
	}

	public MmdkRouteFilter setStartRecordIndex(int index) {
		mStartRecordIndex = index;
		return this;
	}

	public MmdkRouteFilter setLocation(Location location) {
		mLocation = location;
		return this;
	}
}
