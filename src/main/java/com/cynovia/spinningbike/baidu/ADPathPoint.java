package com.cynovia.spinningbike.baidu;

import com.baidu.mapapi.model.LatLng;

/**
 * A point of a route: its position, its distance in metres from the route's start, and the
 * bearing in degrees to the next point.
 */
public class ADPathPoint {
	private double mLat;
	private double mLng;
	private double mDistance;
	private double mDegree;

	public void setLat(double lat) {
		mLat = lat;
	}

	public void setLng(double lng) {
		mLng = lng;
	}

	public LatLng getLatLng() {
		return new LatLng(mLat, mLng);
	}

	public void setLatLng(LatLng latLng) {
		mLat = latLng.latitude;
		mLng = latLng.longitude;
	}

	public double getDistance() {
		return mDistance;
	}

	public void setDistance(double distance) {
		mDistance = distance;
	}

	public double getDegree() {
		return mDegree;
	}

	public void setDegree(double degree) {
		mDegree = degree;
	}
}
