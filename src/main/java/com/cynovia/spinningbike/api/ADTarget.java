/*
 * Holds a workout goal of time, distance, calories and pulse, plus a distance unit code, and
 * converts it to and from an Android Bundle. It uses the same field-name keys and name marker as
 * the other API classes. clone gives a shallow copy.
 */
package com.cynovia.spinningbike.api;

import android.os.Bundle;

/**
 * Target of spinning bike
 * 
 */
public class ADTarget implements Cloneable {
	int mDistanceUnit;
	int mMinute;
	float mDistance;
	int mCalories;
	int mPulse;

	public int getDistanceUnit() {
		return mDistanceUnit;
	}

	public int getMinute() {
		return mMinute;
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

	public Bundle toBundle() {
		Bundle result = new Bundle();
		result.putString(ADTarget.class.getName(), "");
		// type marker checked by parse()
		result.putString("name", ADTarget.class.getName());

		result.putInt("mDistanceUnit", mDistanceUnit);
		result.putInt("mMinute", mMinute);
		result.putFloat("mDistance", mDistance);
		result.putInt("mCalories", mCalories);
		result.putInt("mPulse", mPulse);
		return result;
	}

	public static ADTarget parse(Bundle bundle) {
		if (bundle == null || bundle.isEmpty() == true) {
			return null;
		}

		String name = bundle.getString("name");
		// Here name is dereferenced directly, so a non-empty bundle must carry the name key or
		// this line throws; a mismatched name returns null.
		if (!name.equalsIgnoreCase(ADTarget.class.getName())) {
			return null;
		}

		ADTarget result = new ADTarget();

		// Missing keys read as zero.
		result.mDistanceUnit = bundle.getInt("mDistanceUnit", 0);
		result.mMinute = bundle.getInt("mMinute", 0);
		result.mDistance = bundle.getFloat("mDistance", 0);
		result.mCalories = bundle.getInt("mCalories", 0);
		result.mPulse = bundle.getInt("mPulse", 0);
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
