/*
 * Shows the signed-in account's workout history as a list read from the local SQLite History
 * table, refreshed after workouts are pulled from a remote console service. onCreate opens a
 * readable database that the adapters share for the activity's life, shows a progress HUD, and
 * starts a pull whose callback builds the ADHistoryAdapter and dismisses the HUD. It also starts a
 * silent login with the stored credentials; a successful login clears the cached workouts, pulls
 * again, rebuilds the adapter and syncs settings. Deleting takes two steps: deleteButtonPressed
 * swaps the toolbar buttons and puts the adapter in delete mode, then deleteConfirmButtonPressed
 * sends the selected start times and restores the buttons.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.cynovia.spinningbike.views.ProgressHUD;

import org.json.JSONObject;

import ui.ADCPage02;

public class ADWorkoutHistoryActivity extends Activity {

	private ListView mHistoryListView = null;
	private ProgressHUD mProgressHUD = null;
	
	private Button mDeleteButton = null;
    private Button mDeleteConfirmButton = null;
    private Button mCalendarButton = null;
    private Button mSelectAllButton = null;

	/**
	 * Stays null until a pull callback runs, so the delete, confirm and select-all handlers assume
	 * a pull has already finished.
	 */
	private ADHistoryAdapter mHistoryAdapter = null;

	/**
	 * Opened readable in onCreate and handed to each adapter. It is closed in onDestroy, and also
	 * in the chat button handler before this activity finishes.
	 */
	private SQLiteDatabase mDatabase;
	ImageButton tochat;

	/**
	 * Registered only when the controller is in wire mode. On a headset plug event while the
	 * controller's service state is 2 or 5, an intent "state" extra of 1 (plugged) starts wire
	 * communication and any other value stops it.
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
		setContentView(R.layout.activity_adworkout_history);
		// Missing keys come back as empty strings, and these values are passed unchanged to
		// trySilenceLogin below.
		SharedPreferences settings = getSharedPreferences("GiantIB", Context.MODE_PRIVATE);
	    String acc_str=settings.getString("acc_str", "");
	    String psw_str=settings.getString("psw_str", "");
	    Log.e("123", acc_str);
		final ADSQLiteOpenHelper sqliteOpenHelper = new ADSQLiteOpenHelper(this);
		mDatabase = sqliteOpenHelper.getReadableDatabase();
		tochat=(ImageButton)findViewById(R.id.tochat);
		tochat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database is closed here because finish() follows; onDestroy will then reach
				// its own close call.
				mDatabase.close();
				Intent intent=new Intent(ADWorkoutHistoryActivity.this,ADCPage02.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
			}
		});
        mHistoryListView = (ListView)findViewById(R.id.listViewHistory);

        mDeleteButton = (Button)findViewById(R.id.buttonDelete);
        mDeleteConfirmButton = (Button)findViewById(R.id.buttonDeleteConfirm);
        mCalendarButton = (Button)findViewById(R.id.buttonCalendar);
        mSelectAllButton = (Button)findViewById(R.id.buttonSelectAll);
        
        
        // Kept on screen until the first pull callback dismisses it and clears the field.
        mProgressHUD = ProgressHUD.show(this, getString(R.string.loading), true, false, null);
        com.cynovia.spinningbike.adapi.ADPullWorkoutFromIConsole.sharedSession(this).pull(new com.cynovia.spinningbike.adapi.ADSession.ResponseCallback() {
			@Override
			public void call(com.cynovia.spinningbike.adapi.ADSession session, JSONObject response) {
				// A Handler created here is bound to the looper of the thread running call(), and
				// the adapter is built on that thread.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mHistoryAdapter = new ADHistoryAdapter(ADWorkoutHistoryActivity.this,mDatabase);
				        mHistoryListView.setAdapter(mHistoryAdapter);
				        mProgressHUD.dismiss();
				        mProgressHUD = null;
					}
				});
			}
		});
        com.cynovia.spinningbike.adapi.ADSession session = com.cynovia.spinningbike.adapi.ADSession
				.sharedSession(getApplicationContext());
		// The session state is reset to CREATED before the silent login is attempted.
		session.mSessionState = com.cynovia.spinningbike.adapi.ADSessionState.CREATED;
		session.trySilenceLogin(acc_str,psw_str, mLoginResponseCallback);
		// The receiver is registered under the same isComWire() check that onDestroy uses to
		// decide whether to unregister it.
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
	
	/**
	 * Runs when the silent login answers. If "success" is true, it clears the cached workouts,
	 * pulls them again, rebuilds the adapter and syncs settings with a finish callback that does
	 * nothing. If "success" is false, nothing visible happens. Any exception, such as a missing
	 * "success" key or a null response, shows the "fail to contact server" toast.
	 */
	private com.cynovia.spinningbike.adapi.ADSession.ResponseCallback mLoginResponseCallback = new com.cynovia.spinningbike.adapi.ADSession.ResponseCallback() {
		public void call(com.cynovia.spinningbike.adapi.ADSession session, JSONObject response) {
			try {
				boolean b_success = response.getBoolean("success");
				String message = response.optString("message");
				if (b_success) {
					com.cynovia.spinningbike.adapi.ADPullWorkoutFromIConsole.sharedSession(ADWorkoutHistoryActivity.this).claerWorkout();
					com.cynovia.spinningbike.adapi.ADPullWorkoutFromIConsole.sharedSession(ADWorkoutHistoryActivity.this).pull(new com.cynovia.spinningbike.adapi.ADSession.ResponseCallback() {
						@Override
						public void call(com.cynovia.spinningbike.adapi.ADSession session, JSONObject response) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									mHistoryAdapter = new ADHistoryAdapter(ADWorkoutHistoryActivity.this,mDatabase);
							        mHistoryListView.setAdapter(mHistoryAdapter);
								}
							});
						}
					});

					ADSettings.getInstance().sync(ADWorkoutHistoryActivity.this,
							new ADSettings.ADSettingsSyncCallback() {
								public void callOnFinish(ADSettings settings) {
								}
							});
				}
			} catch (Exception e) {
				Toast.makeText(ADWorkoutHistoryActivity.this, getString(R.string.fail_to_contact_server), Toast.LENGTH_LONG).show();
			}
		}
	};

	public void backButtonPressed(View obj) {
		onBackPressed();
	}

	/**
	 * Enters delete mode: delete and calendar are hidden, confirm and select-all are shown, and
	 * the adapter redraws with mIsDeleteMode set.
	 */
	public void deleteButtonPressed(View obj) {
		mDeleteButton.setVisibility(View.INVISIBLE);
		mDeleteConfirmButton.setVisibility(View.VISIBLE);
		mCalendarButton.setVisibility(View.INVISIBLE);
		mSelectAllButton.setVisibility(View.VISIBLE);

		mHistoryAdapter.mIsDeleteMode = true;
		mHistoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the adapter's selected start times for deletion. The callback leaves delete mode and
	 * dismisses the HUD whatever the response contains, so the UI returns to normal even when a
	 * delete reports failure.
	 */
	public void deleteConfirmButtonPressed(View obj) {
		mProgressHUD = ProgressHUD.show(this, getString(R.string.loading), true, false, null);
		com.cynovia.spinningbike.adapi.ADDeleteWorkout.sharedSession(this).delete(mHistoryAdapter.mSelectedItems, new com.cynovia.spinningbike.adapi.ADSession.ResponseCallback() {
			@Override
			public void call(com.cynovia.spinningbike.adapi.ADSession session, JSONObject response) {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						mDeleteButton.setVisibility(View.VISIBLE);
				        mDeleteConfirmButton.setVisibility(View.INVISIBLE);
				        mCalendarButton.setVisibility(View.VISIBLE);
				        mSelectAllButton.setVisibility(View.INVISIBLE);
				        
						mHistoryAdapter.mIsDeleteMode = false;
				        mHistoryAdapter.notifyDataSetChanged();
				        
				        mProgressHUD.dismiss();
				        mProgressHUD = null;
					}
				});
			}
		});
	}

	/**
	 * Replaces the selection with every StartTime stored for the current account, newest first.
	 * For example, three History rows yield three selected longs, which are the keys that
	 * deleteConfirmButtonPressed sends.
	 */
	public void selectAllButtonPressed(View obj) {
		mHistoryAdapter.mSelectedItems.clear();

		Cursor cursor = mDatabase.rawQuery("SELECT StartTime FROM History WHERE Account = ? ORDER BY StartTime DESC", 
				new String[] { ADSettings.getInstance().getAccount() });

		while(cursor.moveToNext()) {
			long startTimeMilliseconds = cursor.getLong(0);
			mHistoryAdapter.mSelectedItems.add(startTimeMilliseconds);
		}
		cursor.close();

		mHistoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches to the calendar view and finishes this one, so the two history views replace each
	 * other instead of stacking.
	 */
	public void calendarButtonPressed(View obj) {
		Intent intent = new Intent(this, ADWorkoutHistoryCalendarActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Always returns to ADMainActivity with "tabIndex" 3 and finishes, instead of popping the back
	 * stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ADMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tabIndex", 3);
        intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}

}
