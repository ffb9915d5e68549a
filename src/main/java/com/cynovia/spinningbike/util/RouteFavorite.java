package com.cynovia.spinningbike.util;

/**
 * A stored route.
 */
public class RouteFavorite {
	private double mTotalDistance;

	public double getTotalDistance() {
		return mTotalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		mTotalDistance = totalDistance;
	}
}
