/*
 * Fills the summary screen from either launch extras or the controller's current workout summary,
 * formats time, distance, calories and average speed in the chosen unit, and closes on Done.
 * Saving happens only on a fresh creation without extras, so a screen rebuilt after rotation or
 * restore does not insert the same History row twice.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynovia.spinningbike.adapi.ADPushWorkoutToIConsole;
import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADWorkoutSummary;
import com.cynovia.spinningbike.util.PathUtil;

import java.util.Locale;

/**
 * Shows a finished workout. Started with no extras it takes the controller's workout summary,
 * stores it as a History row, pushes it when logged in, and stores the route ridden unless it is
 * a stored favorite (mode 102). Started with Time_Minute, Time_Second, Distance and Calories (the
 * workout is already saved) it only shows them.
 */
public class ADWorkSummaryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_summary);
		
		// The settings' unit serves the extras case; the summary case replaces it with the unit
		// the workout was recorded in.
		int distanceUnit = ADSettings.getInstance().getDistanceUnit();
		int minute, second, calories;
		double distance, averageSpeed;
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("Time_Minute")) {
			minute = extras.getInt("Time_Minute");
			second = extras.getInt("Time_Second");
			distance = extras.getDouble("Distance");
			calories = extras.getInt("Calories");
			// Clamped to at least one second so a zero-length workout cannot divide by zero; for
			// example 1.5 over 2 min 30 s gives 1.5 * 3600 / 150 = 36 per hour.
			int seconds = Math.max(1, minute * 60 + second);
			averageSpeed = distance * 3600.0 / seconds;
		} else {
			// The controller's shared summary field is read directly, so it must already be filled
			// when the screen opens without extras.
			ADWorkoutSummary summary = ADSpinningBikeController.getInstance().mWorkoutSummary;
			minute = summary.getMinute();
			second = summary.getSecond();
			distance = summary.getDistance();
			calories = summary.getCalories();
			averageSpeed = summary.getAverageSpeed();
			distanceUnit = summary.getDistanceUnit();
			// Null only on a first creation; on a rebuilt screen the row was already written.
			if (savedInstanceState == null) {
				saveWorkout(summary);
			}
		}
		
		((TextView) findViewById(R.id.summary_time)).setText(String.format(Locale.getDefault(), "%02d:%02d", minute, second));
		((TextView) findViewById(R.id.summary_distance)).setText(String.format(Locale.getDefault(), "%.2f %s", distance,
				getString(distanceUnit == 0 ? R.string.distance_metric_unit : R.string.distance_imperial_unit)));
		((TextView) findViewById(R.id.summary_calories)).setText(calories + " " + getString(R.string.calories_unit));
		((TextView) findViewById(R.id.summary_average_speed)).setText(String.format(Locale.getDefault(), "%.1f %s", averageSpeed,
				getString(distanceUnit == 0 ? R.string.speed_metric_unit : R.string.speed_imperial_unit)));
		findViewById(R.id.summary_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void saveWorkout(ADWorkoutSummary summary) {
		ADSettings settings = ADSettings.getInstance();
		ContentValues contentValues = new ContentValues();
		contentValues.put("Account", settings.getAccount());
		contentValues.put("Distance", summary.getDistance());
		contentValues.put("StartTime", summary.getStartTime().getTime());
		contentValues.put("EndTime", summary.getEndTime().getTime());
		// Duration is kept in whole seconds, so 12 min 5 s becomes 725.
		contentValues.put("Duration", summary.getMinute() * 60 + summary.getSecond());
		contentValues.put("Calories", summary.getCalories());
		contentValues.put("AverageSpeed", summary.getAverageSpeed());
		contentValues.put("MachineType", settings.getMachineType());
		contentValues.put("Uploaded", false);
		SQLiteDatabase database = ADSQLiteOpenHelper.getInstance(this).getWritableDatabase();
		database.insert("History", null, contentValues);
		
		// The push runs only with an opened session; otherwise the row stays local, marked as not
		// uploaded.
		if (ADSession.sharedSession(getApplicationContext()).getSessionState() == ADSessionState.OPENED) {
			ADPushWorkoutToIConsole.sharedSession(getApplicationContext()).push();
		}
		
		// A route taken from the favorites mode is already stored, so only routes from other modes
		// are saved.
		if (ADApplication.getRouteFavorite() != null && ADApplication.TrainingMode != ADApplication.TrainingModeRouteFavorites) {
			PathUtil.storeRouteFavorite(ADApplication.getRouteFavorite());
		}
	}
}
