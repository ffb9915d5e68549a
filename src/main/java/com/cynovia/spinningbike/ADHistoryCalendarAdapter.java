/*
 * Lists the current account's rides whose end time falls on the calendar day of mDate, newest
 * start time first. Rows use the same distance, speed, time and calorie formatting as the main
 * history list, but have no selection toggles. getCount and getView each rebuild the day bounds
 * from mDate and query the History table directly, so count and rows agree only while mDate stays
 * the same between calls. With mDate null, getCount reports 0, while getView queries across all of
 * the account's rides.
 */
package com.cynovia.spinningbike;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynovia.spinningbike.api.constants.ADDistanceUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ADHistoryCalendarAdapter extends BaseAdapter {

	private Context mContext = null;
	private SQLiteDatabase mDatabase = null;
	
	/**
	 * Day to filter by. Only its date part matters, because both methods reset the time to
	 * midnight; null means no day is chosen.
	 */
	public Date mDate = null;

	private LayoutInflater myLayoutInflater = null;

	public ADHistoryCalendarAdapter(Context context, SQLiteDatabase database) {
		mContext = context;
		myLayoutInflater = LayoutInflater.from(context);
		mDatabase = database;
	}

	@Override
	public int getCount() {
		if (mDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mDate);
			// Zeroing the time fields gives local midnight, and adding a day then subtracting 1 ms
			// gives the day's last instant. Any time that day maps to 00:00:00.000 through
			// 23:59:59.999, and the query includes both ends.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			Long startTime = cal.getTimeInMillis();
			cal.add(Calendar.DATE, 1);
			cal.add(Calendar.MILLISECOND, -1);
			Long endTime = cal.getTimeInMillis();

			// Query out the count of history entries ending on the selected day for the current account.
			int count = 0;
			// Filters on end time, so a ride that starts before midnight and ends after it counts
			// on the day it ended.
			Cursor cursor = mDatabase.rawQuery("select COUNT(*) from " + ADHistoryEntry.TABLE_NAME 
					+ " where " + ADHistoryEntry.COLUMN_NAME_ACCOUNT + " = ?" 
					+ " and (" + ADHistoryEntry.COLUMN_NAME_END_TIME + " >= ? and " 
					+ ADHistoryEntry.COLUMN_NAME_END_TIME + " <= ?)", 
					new String[] {ADSettings.getInstance().getAccount(), 
					String.valueOf(startTime), String.valueOf(endTime)});

			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			return count;
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		public TextView mTextViewDescription;
		public TextView mTextViewTime;
		public TextView mTextViewDistance;
		public TextView mTextViewDistanceUnit;
		public TextView mTextViewCalories;
		public TextView mTextViewAvgSpeed;
		public TextView mTextViewAvgSpeedUnit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflates and caches the child views only for a new row. If no row comes back for this
		// position, a recycled view keeps its old text.
		if (convertView == null) {
			convertView = myLayoutInflater.inflate(R.layout.history_calendar_block, null);

			viewHolder = new ViewHolder();
			viewHolder.mTextViewDescription = (TextView) convertView
					.findViewById(R.id.textViewHistoryDescrption);
			viewHolder.mTextViewTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			viewHolder.mTextViewDistance = (TextView) convertView
					.findViewById(R.id.textViewDistance);
			viewHolder.mTextViewDistanceUnit = (TextView) convertView
					.findViewById(R.id.textViewDistanceUnit);
			viewHolder.mTextViewCalories = (TextView) convertView
					.findViewById(R.id.textViewCalories);
			viewHolder.mTextViewAvgSpeed = (TextView) convertView
					.findViewById(R.id.textViewAvgSpeed);
			viewHolder.mTextViewAvgSpeedUnit = (TextView) convertView
					.findViewById(R.id.textViewAvgSpeedUnit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Cursor cursor = null;

		// Without a date, positions index every ride of the account, newest first.
		if (mDate == null) {
			cursor = mDatabase.rawQuery(
					"SELECT " + ADHistoryEntry.COLUMN_NAME_ACCOUNT + ", "
							+ ADHistoryEntry.COLUMN_NAME_DISTANCE + ", "
							+ ADHistoryEntry.COLUMN_NAME_START_TIME + ", "
							+ ADHistoryEntry.COLUMN_NAME_END_TIME + ", "
							+ ADHistoryEntry.COLUMN_NAME_CALORIES + ", "
							+ ADHistoryEntry.COLUMN_NAME_AVERAGE_SPEED + ", "
							+ ADHistoryEntry.COLUMN_NAME_MACHINE_TYPE
							+ " FROM " + ADHistoryEntry.TABLE_NAME
							+ " WHERE " + ADHistoryEntry.COLUMN_NAME_ACCOUNT
							+ " = ?" + " ORDER BY "
							+ ADHistoryEntry.COLUMN_NAME_START_TIME + " DESC"
							+ " limit ?,1",
					new String[] { ADSettings.getInstance().getAccount(),
							String.valueOf(position) });
		} else {
			// These bounds must match getCount's exactly, or positions below the count could fall
			// past the last filtered row.
			Calendar cal = Calendar.getInstance();
			cal.setTime(mDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			Long startTime = cal.getTimeInMillis();
			cal.add(Calendar.DATE, 1);
			cal.add(Calendar.MILLISECOND, -1);
			Long endTime = cal.getTimeInMillis();

			// The offset is bound last, after the account and the two bounds, matching the order
			// of the placeholders.
			cursor = mDatabase.rawQuery(
					"SELECT " + ADHistoryEntry.COLUMN_NAME_ACCOUNT + ", "
							+ ADHistoryEntry.COLUMN_NAME_DISTANCE + ", "
							+ ADHistoryEntry.COLUMN_NAME_START_TIME + ", "
							+ ADHistoryEntry.COLUMN_NAME_END_TIME + ", "
							+ ADHistoryEntry.COLUMN_NAME_CALORIES + ", "
							+ ADHistoryEntry.COLUMN_NAME_AVERAGE_SPEED + ", "
							+ ADHistoryEntry.COLUMN_NAME_MACHINE_TYPE
							+ " FROM " + ADHistoryEntry.TABLE_NAME
							+ " WHERE " + ADHistoryEntry.COLUMN_NAME_ACCOUNT
							+ " = ?" + " and ("
							+ ADHistoryEntry.COLUMN_NAME_END_TIME + " >= ? and "
							+ ADHistoryEntry.COLUMN_NAME_END_TIME + " <= ?)"
							+ " ORDER BY "
							+ ADHistoryEntry.COLUMN_NAME_START_TIME + " DESC"
							+ " limit ?,1",
					new String[] {
							ADSettings.getInstance().getAccount(),
							String.valueOf(startTime),
							String.valueOf(endTime),
							String.valueOf(position)});
		}

		while (cursor.moveToNext()) {
			float distance = cursor.getFloat(1);
			Long startTime = cursor.getLong(2);
			Long endTime = cursor.getLong(3);
			int calories = cursor.getInt(4);
			float avgSpeed = cursor.getFloat(5);
			
			// When miles are selected, stored values are scaled by miles per kilometre; 20.0 shows
			// as 12.4.
			if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Ml) {
				distance = distance * 0.6213712F;
				avgSpeed = avgSpeed * 0.6213712F;
				
				viewHolder.mTextViewDistanceUnit.setText(mContext.getString(R.string.distance_imperial_unit));
				viewHolder.mTextViewAvgSpeedUnit.setText(mContext.getString(R.string.speed_imperial_unit));
			}
			else {
				viewHolder.mTextViewDistanceUnit.setText(mContext.getString(R.string.distance_metric_unit));
				viewHolder.mTextViewAvgSpeedUnit.setText(mContext.getString(R.string.speed_metric_unit));
			}
			
			viewHolder.mTextViewDistance.setText(String.format("%.01f", distance));
			viewHolder.mTextViewAvgSpeed.setText(String.format("%.02f", avgSpeed));

			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy/MM/dd hh:mma");
			String startTimeValue = curFormater.format(new Date(startTime));
			String endTimeValue = curFormater.format(new Date(endTime));
			viewHolder.mTextViewDescription.setText(String.format("%s-%s", startTimeValue, endTimeValue));

			// Whole seconds split into unpadded hours, minutes and seconds; 5400000 ms gives 5400
			// s and shows 1:30:0.
			long TotalSec = (endTime - startTime) / 1000;
			long hour = TotalSec / 3600;
			long min = (TotalSec % 3600) / 60;
			long sec = TotalSec % 60;
			viewHolder.mTextViewTime.setText(String.format("%d:%d:%d", hour, min, sec));

			viewHolder.mTextViewCalories.setText(String.valueOf(calories));
		}

		cursor.close();
		return convertView;
	}
}
