/*
 * Lists the current account's rides from the History table, newest start time first, and in delete
 * mode lets the user tick rows. Nothing is cached. getCount runs a COUNT query, and each getView
 * runs its own one-row query at the row's offset, so both reflect the table and account at the
 * moment of the call. Ticked rows are kept in mSelectedItems as ride start times. The toggle
 * listener writes them, getView reads them back when a recycled row is rebound, and the caller
 * reads the list and flips mIsDeleteMode.
 */
package com.cynovia.spinningbike;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.spinningbike.api.constants.ADDistanceUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ADHistoryAdapter extends BaseAdapter{
	
	private Context mContext = null;
	private SQLiteDatabase mDatabase = null;
	
	private LayoutInflater myLayoutInflater = null;

	/**
	 * Start times of the ticked rows. A start time stands for a row because each toggle's tag
	 * holds it, and entries are compared by long value rather than by Long identity.
	 */
	public List<Long> mSelectedItems = new ArrayList<Long>();
	/**
	 * Read on each getView call. When it is false the toggles are only hidden, and their listener
	 * and tag are left as they were.
	 */
	public boolean mIsDeleteMode = false;
	/**
	 * Toggles membership instead of following isChecked, so it stays correct only if it fires once
	 * per real user change. That is why getView detaches it while restoring state.
	 */
	final CompoundButton.OnCheckedChangeListener toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Long startTime = (Long) buttonView.getTag();
			if (ADHistoryAdapter.this.contains(startTime)) {
				ADHistoryAdapter.this.remove(startTime);
			}
			else {
				ADHistoryAdapter.this.mSelectedItems.add(startTime);
			}
		}
	};
	
	public ADHistoryAdapter(Context context, SQLiteDatabase database) {
		mContext = context;
		myLayoutInflater = LayoutInflater.from(context);
		mDatabase = database;
	}
	
	@Override
	public int getCount() {
		// Query out the total count of the history entries for the current account.
		int count = 0;
		// COUNT(*) yields exactly one row, so the loop reads it once; an account with no rides
		// gives 0.
		Cursor cursor = mDatabase.rawQuery("select COUNT(*) from " + ADHistoryEntry.TABLE_NAME + " where " + ADHistoryEntry.COLUMN_NAME_ACCOUNT + " = ?", 
				new String[] {ADSettings.getInstance().getAccount()});
		
		Log.e("ADSettings.getInstance().getAccount()", ADSettings.getInstance().getAccount());
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Removes only the first match, and the break leaves the loop right after the list changes,
	 * before the iterator advances again.
	 */
	private void remove(Long startTime) {
		long value = startTime.longValue();
		for (Long l : mSelectedItems) {
			if (value == l.longValue()) {
				mSelectedItems.remove(l);
				break;
			}
		}
	}
	
	private boolean contains(Long startTime) {
		long value = startTime.longValue();
		for (Long l : mSelectedItems) {
			if (value == l.longValue()) {
				return true;
			}
		}
		return false;
	}
	
	private static class ViewHolder {
		public TextView mTextViewDescription;
		public TextView mTextViewTime;
		public TextView mTextViewDistance;
		public TextView mTextViewDistanceUnit;
		public TextView mTextViewCalories;
		public TextView mTextViewAvgSpeed;
		public TextView mTextViewAvgSpeedUnit;
		public ToggleButton mToggleButtonSelect;
	}

	/**
	 * Reuses the passed-in row view and its ViewHolder, so findViewById runs only on first
	 * inflation. If the query below returns no row for this position, a recycled view keeps its
	 * previous text.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			convertView = myLayoutInflater.inflate(R.layout.history_block, null);
			
			viewHolder = new ViewHolder();
			viewHolder.mTextViewDescription = (TextView)convertView.findViewById(R.id.textViewHistoryDescrption);
			viewHolder.mTextViewTime = (TextView)convertView.findViewById(R.id.textViewTime);
			viewHolder.mTextViewDistance = (TextView)convertView.findViewById(R.id.textViewDistance);
			viewHolder.mTextViewDistanceUnit = (TextView)convertView.findViewById(R.id.textViewDistanceUnit);
			viewHolder.mTextViewCalories = (TextView)convertView.findViewById(R.id.textViewCalories);
			viewHolder.mTextViewAvgSpeed = (TextView)convertView.findViewById(R.id.textViewAvgSpeed);
			viewHolder.mTextViewAvgSpeedUnit = (TextView)convertView.findViewById(R.id.textViewAvgSpeedUnit);
			viewHolder.mToggleButtonSelect = (ToggleButton)convertView.findViewById(R.id.toggleButtonSelect);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Query out the history entry at this position for the current account, newest first.
		Cursor cursor = mDatabase.rawQuery("SELECT " + ADHistoryEntry.COLUMN_NAME_ACCOUNT 
				+ ", " + ADHistoryEntry.COLUMN_NAME_DISTANCE 
				+ ", " + ADHistoryEntry.COLUMN_NAME_START_TIME 
				+ ", " + ADHistoryEntry.COLUMN_NAME_END_TIME
				+ ", " + ADHistoryEntry.COLUMN_NAME_CALORIES 
				+ ", " + ADHistoryEntry.COLUMN_NAME_AVERAGE_SPEED
				+ ", " + ADHistoryEntry.COLUMN_NAME_MACHINE_TYPE
				+ " FROM " + ADHistoryEntry.TABLE_NAME
				+ " WHERE " + ADHistoryEntry.COLUMN_NAME_ACCOUNT + " = ?"
				+ " ORDER BY " + ADHistoryEntry.COLUMN_NAME_START_TIME + " DESC" 
				+ " limit ?,1",
				new String[] {ADSettings.getInstance().getAccount(),
				String.valueOf(position)});
		
		// The LIMIT ?,1 offset is the list position, so under the descending order position 0 is
		// the most recent ride. At most one row comes back.
		while (cursor.moveToNext()) {
			float distance = cursor.getFloat(1);
			Long startTime = cursor.getLong(2);
			Long endTime = cursor.getLong(3);
			int calories = cursor.getInt(4);
			float avgSpeed = cursor.getFloat(5);
			
			if (mIsDeleteMode) {
				// Detached before setChecked so that restoring the saved state does not fire the
				// listener, which would toggle this start time in or out of the selection.
				viewHolder.mToggleButtonSelect.setOnCheckedChangeListener(null);
				
				if (contains(startTime)) {
					viewHolder.mToggleButtonSelect.setChecked(true);
				}
				else {
					viewHolder.mToggleButtonSelect.setChecked(false);
				}
				viewHolder.mToggleButtonSelect.setOnCheckedChangeListener(toggleButtonChangeListener);
				// Must be set for every bind, because a recycled toggle still carries the previous
				// row's start time and the listener acts on whatever the tag holds.
				viewHolder.mToggleButtonSelect.setTag(startTime);
				
				viewHolder.mToggleButtonSelect.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.mToggleButtonSelect.setVisibility(View.INVISIBLE);
			}
			
			// Display the unit of distance 
			if (ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Ml) {
				// 0.6213712 is miles per kilometre, so stored values are treated as km and km/h.
				// For example, 10.0 shows as 6.2 and 25.00 as 15.53.
				distance = distance * 0.6213712F;
				avgSpeed = avgSpeed * 0.6213712F;
				
				viewHolder.mTextViewDistanceUnit.setText(mContext.getString(R.string.distance_imperial_unit));
				viewHolder.mTextViewAvgSpeedUnit.setText(mContext.getString(R.string.speed_imperial_unit));
			}
			else {
				viewHolder.mTextViewDistanceUnit.setText(mContext.getString(R.string.distance_metric_unit));
				viewHolder.mTextViewAvgSpeedUnit.setText(mContext.getString(R.string.speed_metric_unit));
			}
			
			// Display the distance and average speed of this entry
			viewHolder.mTextViewDistance.setText(String.format("%.01f", distance));
			viewHolder.mTextViewAvgSpeed.setText(String.format("%.02f", avgSpeed));
			
			// hh:mma is a 12-hour clock with an AM/PM marker, formatted in the device's default
			// time zone.
			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy/MM/dd hh:mma");
			String startTimeValue = curFormater.format(new Date(startTime));
			String endTimeValue = curFormater.format(new Date(endTime));
			viewHolder.mTextViewDescription.setText(String.format("%s-%s", startTimeValue, endTimeValue));
			
			// Duration in whole seconds, split without padding. For example, 3725000 ms gives 3725
			// s, then hour 1, min 2, sec 5, shown as 1:2:5.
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
