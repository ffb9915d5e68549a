package com.cynovia.spinningbike;

import android.app.Activity;
import android.os.Bundle;

/**
 * Information screen about the heart-rate reminder: how the maximum heart rate is estimated and
 * what the reminders do.
 */
public class ADAboutHeartRateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_heart_rate);
	}
}
