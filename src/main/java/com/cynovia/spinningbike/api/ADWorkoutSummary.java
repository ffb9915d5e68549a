/*
 * Records a finished workout's totals, average speed, and start and end times, and converts it to
 * and from an Android Bundle. Numbers go in as ints and floats under their field names; the two
 * Date values go in as Serializable entries. parse restores them only from a bundle whose name key
 * matches the class name, ignoring case.
 */
package com.cynovia.spinningbike.api;

import android.os.Bundle;

import java.util.Date;

/**
 * Workout Summary of spinning bike
 * 
 */
public class ADWorkoutSummary {
	int mDistanceUnit;
	int mMinute;
	int mSecond;
	float mDistance;
	int mCalories;
	float mAverageSpeed;
	Date mStartTime;
	Date mEndTime;

	public int getDistanceUnit() {
		return mDistanceUnit;
	}

	public int getMinute() {
		return mMinute;
	}

	public int getSecond() {
		return mSecond;
	}

	public float getDistance() {
		return mDistance;
	}

	public int getCalories() {
		return mCalories;
	}

	public float getAverageSpeed() {
		return mAverageSpeed;
	}

	public Date getStartTime() {
		// Returns a copy so callers cannot change the stored time; a null start time, as from a
		// bundle lacking it, makes this throw NullPointerException.
		return (Date) mStartTime.clone();
	}

	public Date getEndTime() {
		return (Date) mEndTime.clone();
	}

	public Bundle toBundle() {
		Bundle result = new Bundle();
		result.putString(ADWorkoutSummary.class.getName(), "");
		// type marker checked by parse()
		result.putString("name", ADWorkoutSummary.class.getName());

		result.putInt("mDistanceUnit", mDistanceUnit);
		result.putInt("mMinute", mMinute);
		result.putInt("mSecond", mSecond);
		result.putFloat("mDistance", mDistance);
		result.putInt("mCalories", mCalories);
		result.putFloat("mAverageSpeed", mAverageSpeed);

		result.putSerializable("mStartTime", mStartTime);
		result.putSerializable("mEndTime", mEndTime);

		return result;
	}

	public static ADWorkoutSummary parse(Bundle bundle) {
		if (bundle == null || bundle.isEmpty() == true) {
			return null;
		}

		String name = bundle.getString("name");
		if (!ADWorkoutSummary.class.getName().equalsIgnoreCase(name)) {
			return null;
		}

		ADWorkoutSummary result = new ADWorkoutSummary();

		result.mDistanceUnit = bundle.getInt("mDistanceUnit", 0);
		result.mMinute = bundle.getInt("mMinute", 0);
		result.mSecond = bundle.getInt("mSecond", 0);
		result.mDistance = bundle.getFloat("mDistance", 0);
		result.mCalories = bundle.getInt("mCalories", 0);
		result.mAverageSpeed = bundle.getFloat("mAverageSpeed", 0);

		// getSerializable gives null for an absent key, so either date may be null after parsing.
		result.mStartTime = (Date) bundle.getSerializable("mStartTime");
		result.mEndTime = (Date) bundle.getSerializable("mEndTime");

		return result;
	}
}
