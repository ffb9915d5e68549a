package com.cynovia.spinningbike.api;

/**
 * Told when the bike link is lost while another app is in front.
 */
public interface ADSpinningBikeBackgroundDisconnectListener {
	public void onSpinningBikeBackgroundDisconnect();
}
