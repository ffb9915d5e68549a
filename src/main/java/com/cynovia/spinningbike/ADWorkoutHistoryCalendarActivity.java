/*
 * Shows workout history by calendar day. A MonthView asks isEvent for each date; isEvent counts
 * the current account's History rows whose EndTime falls within that local day. Tapping a day that
 * has workouts points the list's ADHistoryCalendarAdapter at that date, and tapping any other day
 * empties the list. The adapter starts on today's date, and the readable database opened in
 * onCreate is closed in onDestroy. The headset receiver and the back navigation match those of the
 * list view.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.cynovia.spinningbike.views.ProgressHUD;

import java.util.Calendar;
import java.util.Date;

public class ADWorkoutHistoryCalendarActivity extends Activity implements com.squareup.timessquare.MonthView.MonthViewListener{

	private ListView mHistoryListView = null;
	private ProgressHUD mProgressHUD = null;

	private ADHistoryCalendarAdapter mHistoryAdapter = null;

	/**
	 * Shared with the adapter and queried directly by isEvent.
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Same wire-mode headset handling as the list view: plugged (state 1) starts wire
	 * communication and anything else stops it, but only while the service state is 2 or 5.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				if ((com.cynovia.spinningbike.api.ADSpinningBikeController
						.getInstance().getServiceState() == 2 || com.cynovia.spinningbike.api.ADSpinningBikeController
						.getInstance().getServiceState() == 5)
						&& com.cynovia.spinningbike.api.ADSpinningBikeController
								.getInstance().isComWire()) {
					if (intent.getIntExtra("state", 0) == 1) {
						com.cynovia.spinningbike.api.ADSpinningBikeController
								.getInstance().startComwireComm();
					} else {
						com.cynovia.spinningbike.api.ADSpinningBikeController
								.getInstance().stopComwireComm();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adworkout_calendar_history);

		final ADSQLiteOpenHelper sqliteOpenHelper = new ADSQLiteOpenHelper(this);
		mDatabase = sqliteOpenHelper.getReadableDatabase();

        final com.squareup.timessquare.MonthView calendar = (com.squareup.timessquare.MonthView) findViewById(R.id.month_view);
		calendar.setListener(this);
	    calendar.init();

        mHistoryListView = (ListView)findViewById(R.id.listViewHistory);
        
        
        // The HUD is shown and dismissed within onCreate, around building the adapter
        // synchronously.
        mProgressHUD = ProgressHUD.show(this, getString(R.string.loading), true, false, null);
		mHistoryAdapter = new ADHistoryCalendarAdapter(this, mDatabase);
		// Today's date is the adapter's first selection, before the user taps any day.
		mHistoryAdapter.mDate = new Date(); 
        mHistoryListView.setAdapter(mHistoryAdapter);
        mProgressHUD.dismiss();
        mProgressHUD = null;
		if (com.cynovia.spinningbike.api.ADSpinningBikeController
				.getInstance().isComWire()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		if (com.cynovia.spinningbike.api.ADSpinningBikeController
				.getInstance().isComWire()) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
		mDatabase.close();
        System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	

	public void backButtonPressed(View obj) {
		onBackPressed();
	}
	
	public void listButtonPressed(View obj) {
		Intent intent = new Intent(this, ADWorkoutHistoryActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ADMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tabIndex", 3);
        intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onDateClick(Date date, boolean isEvent) {
		if (isEvent) {
			mHistoryAdapter.mDate = date;
			mHistoryListView.setAdapter(mHistoryAdapter);
			mHistoryAdapter.notifyDataSetChanged();
		}
		else {
			mHistoryListView.setAdapter(null);
		}
	}

	@Override
	public boolean isEvent(Date date) {
		boolean result = true;
		int itemCount = 0;
		
		Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        long startDate = cal.getTimeInMillis();
        
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);
        
        long endDate = cal.getTimeInMillis();
		
		Cursor cursor = mDatabase.rawQuery("select COUNT(*) from History where Account = ? and (EndTime >= ? and EndTime <= ?)", 
				new String[] {ADSettings.getInstance().getAccount(), String.valueOf(startDate), String.valueOf(endDate)});
		while(cursor.moveToNext()) {
			itemCount = cursor.getInt(0);
		}
		cursor.close();
		
		if(itemCount > 0){
			result = true;
		}
		else{
			result = false;
		}
		
		return result;
	}
	

}
