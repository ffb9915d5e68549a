package com.cynovia.spinningbike.api;

/**
 * Events of ADSpinningBikeController, delivered on the main thread. The pulse reminders are
 * called by name, so their names must stay as they are.
 */
public interface ADSpinningBikeActionListener {
	public void onSpinningBikeConnectionStatusChanged(int connectionStatus);

	public void onSpinningBikeStatusChanged(int status);

	public void onSpinningBikeDidReceiveSportData(ADSportData sportData);

	public void onSpinningBikeDidReceiveLogo(int resourceId);

	public void onSpinningBikeHeartRateModeEnableChange(boolean heartRateModeEnable);

	public void onSpinningBikePlusExceedTargetMinus10();

	public void onSpinningBikePlusExceedTarget();

	public void onSpinningBikePlusLowerThanTargetMinus10();

	public void onSpinningBikePlusLowerThanTarget();
}
