/*
 * Holds one snapshot of live ride readings and converts it to and from an Android Bundle. toBundle
 * writes each field under its own field name, plus a name key holding the class name. parse
 * accepts only bundles whose name matches, ignoring case, and reads each field back with zero for
 * a missing key. clone gives a shallow field copy.
 */
package com.cynovia.spinningbike.api;

import android.os.Bundle;

public class ADSportData implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	int mMinute;
	int mSecond;
	float mSpeed;
	int mSpeedRpm;
	int mCrankRpm;
	public float mDistance;
	int mCalories;
	int mPulse;

	float mWheel;
	/**
	 * Static, so one value is shared by every instance; parse overwrites it for all of them, and
	 * toBundle writes whatever value is current.
	 */
	static public float mGearRatio;

	public int getMinute() {
		return mMinute;
	}

	public int getSecond() {
		return mSecond;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public int getSpeedRpm() {
		return mSpeedRpm;
	}

	public int getCrankRpm() {
		return mCrankRpm;
	}

	public float getDistance() {
		return mDistance;
	}

	public int getCalories() {
		return mCalories;
	}

	public int getPulse() {
		return mPulse;
	}

	public float getWheel() {
		return mWheel;
	}

	public float getGearRatio() {
		return mGearRatio;
	}

	public Bundle toBundle() {
		Bundle result = new Bundle();
		result.putString(ADSportData.class.getName(), "");
		// type marker checked by parse()
		result.putString("name", ADSportData.class.getName());

		result.putInt("mMinute", mMinute);
		result.putInt("mSecond", mSecond);
		result.putFloat("mSpeed", mSpeed);
		result.putInt("mSpeedRpm", mSpeedRpm);
		result.putInt("mCrankRpm", mCrankRpm);
		result.putFloat("mDistance", mDistance);
		result.putInt("mCalories", mCalories);
		result.putInt("mPulse", mPulse);
		result.putFloat("mWheel", mWheel);
		result.putFloat("mGearRatio", mGearRatio);
		return result;
	}

	public static ADSportData parse(Bundle bundle) {
		// A null or empty bundle yields null rather than an object of zeros; a bundle with no name
		// key also yields null, since equalsIgnoreCase returns false for null.
		if (bundle == null || bundle.isEmpty() == true) {
			return null;
		}

		String name = bundle.getString("name");
		if (!ADSportData.class.getName().equalsIgnoreCase(name)) {
			return null;
		}

		ADSportData result = new ADSportData();

		result.mMinute = bundle.getInt("mMinute", 0);
		result.mSecond = bundle.getInt("mSecond", 0);
		result.mSpeed = bundle.getFloat("mSpeed", 0);
		result.mSpeedRpm = bundle.getInt("mSpeedRpm", 0);
		result.mCrankRpm = bundle.getInt("mCrankRpm", 0);

		result.mDistance = bundle.getFloat("mDistance", 0);
		result.mCalories = bundle.getInt("mCalories", 0);
		result.mPulse = bundle.getInt("mPulse", 0);
		result.mWheel = bundle.getFloat("mWheel", 0);
		mGearRatio = bundle.getFloat("mGearRatio", 0);
		return result;
	}
}
