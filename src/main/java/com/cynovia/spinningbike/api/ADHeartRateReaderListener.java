/*
 * Receives each beats-per-minute value the heart-rate reader computes.
 */
package com.cynovia.spinningbike.api;

public interface ADHeartRateReaderListener {
	public void onUpdateHeartRate(int heartrate);
}
