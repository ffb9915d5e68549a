/*
 * Stand-in for the Baidu navigation SDK's picked-point results (the SDK can't be had): the via
 * points added and the end point set on the map.
 */
package com.baidu.navisdk.ui.routeguide.control;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PickPointResultManager {
	private static final PickPointResultManager sInstance = new PickPointResultManager();
	private final List<GeoPoint> mViaPoints = new ArrayList<GeoPoint>();
	private GeoPoint mEndPoint;

	public static PickPointResultManager getInstance() {
		return sInstance;
	}

	public void addViaPoint(GeoPoint point) {
		mViaPoints.add(point);
	}

	public void setEndPoint(GeoPoint point) {
		mEndPoint = point;
	}

	public List<GeoPoint> getViaPoints() {
		return mViaPoints;
	}

	public GeoPoint getEndPoint() {
		return mEndPoint;
	}

	public void clear() {
		mViaPoints.clear();
		mEndPoint = null;
	}
}
