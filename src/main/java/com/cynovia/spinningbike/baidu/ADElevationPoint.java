package com.cynovia.spinningbike.baidu;

/**
 * One elevation sample along a planned route; the map screen keeps a list of them for its
 * incline chart.
 */
public class ADElevationPoint {
	private double mElevation;

	public double getElevation() {
		return mElevation;
	}

	public void setElevation(double elevation) {
		mElevation = elevation;
	}
}
