/*
 * Shows the stored rides for a date range given in the launching intent, and lets the user select
 * and delete them. Each resume schedules a background task after a short delay. The task reads
 * database rows into parallel lists, and the adapter renders them newest first once the row count
 * is published on the UI thread. In delete mode, each row gets a toggle whose tag is a start-time
 * key kept in mSelectedItems. Confirming maps those keys back to start times in milliseconds,
 * sends them to the delete session, then leaves delete mode and reloads. Pausing cancels any
 * pending or running load, so the next resume starts a fresh one.
 */
package ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.spinningbike.ADSettings;
import com.cynovia.spinningbike.R;
import com.cynovia.spinningbike.adapi.ADDeleteWorkout;
import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ADPageInfo02 extends Activity {

	/**
	 * The ten lists below run in parallel: row k of the list is index k in every one, so each
	 * must get exactly one entry per cursor row, in the same order.
	 */
	ArrayList<String> mMachineTypeArrayList = new ArrayList<String>();
	ArrayList<String> mDateArrayList = new ArrayList<String>();
	ArrayList<String> mStartTimeArrayList = new ArrayList<String>();
	ArrayList<String> mEndTimeArrayList = new ArrayList<String>();
	ArrayList<String> mTimeMinuteArrayList = new ArrayList<String>();
	ArrayList<String> mTimeSecondArrayList = new ArrayList<String>();
	ArrayList<Float> mDistanceArrayList = new ArrayList<Float>();
	ArrayList<Integer> mCaloriesArrayList = new ArrayList<Integer>();
	ArrayList<Float> mAvgSpeedArrayList = new ArrayList<Float>();
	ArrayList<Long> mStartMillisArrayList = new ArrayList<Long>();
	// The rows the list shows. It changes on the UI thread only, so the worker thread can fill
	// the lists above while the list view is bound to them.
	int mRowCount = 0;
	String PREFS_NAME = "ProfileData";
	private ListView mListView;
	TextView mTitleTextView;

	private Button mDeleteButton = null;
	private Button mDeleteConfirmButton = null;
	private Button mCancelDeletionButton = null;
	private Button mSelectAllButton = null;
	private Button mBackButton = null;

	private ADDatabaseAdapter mADDatabaseAdapter;
	Cursor mListCursor;
	MyAdapter mMyAdapter = null;
	String mUnit;
	/**
	 * Selection keys, one per chosen row. Each key is the row's date text, a space, the start text
	 * with slashes turned to dashes, and ":00". Matching is by string equality, so every place
	 * that builds a key must produce this exact form.
	 */
	public List<String> mSelectedItems = new ArrayList<String>();
	/**
	 * Read by getView to decide whether row toggles show. Only the delete and cancel handlers
	 * switch it.
	 */
	public boolean mIsDeleteMode = false;
	/**
	 * Non-null from the moment a load is scheduled until it finishes or onPause cancels it. This
	 * stops startLoadingWorkouts from starting a second load meanwhile.
	 */
	AsyncTask<Void, String, Void> mLoadingDataTask = null;
	/**
	 * Range bounds and query kind from the launching intent. doInBackground passes both strings
	 * unchanged to the database query that dateSi picks.
	 */
	String datearraystatr;
	String datearrayend;
	ProgressDialog mProgressDialog = null;
	int dateSi=0;

	/**
	 * Bundle.getString with a default value needs API level 12, which this annotation covers.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adp02);

		// keep the screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle bundle = getIntent().getExtras();
		datearraystatr = bundle.getString("datearraystatr", "");
        datearrayend=bundle.getString("datearrayend", "");
        dateSi=bundle.getInt("dateSi", 0);
		// The distance unit the settings hold: 1 shows the imperial figures, any other the metric.
		mUnit = ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Ml ? "Imperial" : "";
		mTitleTextView = ((TextView) findViewById(R.id.activities_title_textView));
		mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mListView = (ListView) findViewById(R.id.listView1);

		mDeleteButton = (Button) findViewById(R.id.activities_btn_delete);
		mDeleteConfirmButton = (Button) findViewById(R.id.activities_btn_delete_confirm);
		mCancelDeletionButton = (Button) findViewById(R.id.activities_btn_cancel_deletion);
		mSelectAllButton = (Button) findViewById(R.id.activities_btn_select_all);
		mBackButton = (Button) findViewById(R.id.activities_btn_back);

		// One adapter serves the whole life of the screen; each load refills the lists it reads
		// instead of making a new adapter.
		mMyAdapter = new MyAdapter(this);

		// Built once and shown by onPreExecute and by the delete confirm. Because it is not
		// cancelable, it stays up until code dismisses it.
		mProgressDialog = new ProgressDialog(this);
		// requestWindowFeature has to come before the dialog is first shown, so it is done at
		// creation.
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Loading...");
	}

	@Override
	protected void onResume() {
		super.onResume();			
		// Runs on every resume, including the first one after onCreate, so the list reloads each
		// time the screen returns to the front.
		startLoadingWorkouts();
		
	}

	

	protected void startLoadingWorkouts() {
		synchronized (getClass()) {
			// A load already scheduled or running makes this call do nothing.
			if (mLoadingDataTask == null) {
				// A new task each time, since one AsyncTask instance can be executed only once.
				mLoadingDataTask = new RunningAsyncTask();

				// start loading after a short delay, on the UI thread
				final Timer timer=new Timer();
				TimerTask task=new TimerTask() {
					 
				    @Override
				    public void run() {
				        // The one task has run, so the Timer's thread may end.
				        timer.cancel();
				        // AsyncTask.execute must be called on the UI thread, so the Timer thread
				        // hands the call over.
				        runOnUiThread(new Runnable(){
				 
				            @Override
				            public void run() {
				            	// onPause may clear the field during the delay. This check then
				            	// skips the run, so a paused screen starts no load.
				            	if (mLoadingDataTask != null) {
									mLoadingDataTask.execute();
				            	}
				            	
				            }});
				    }}; 
				    
				 
				// Fires once, 500 ms after scheduling.
				timer.schedule(task, 500);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (getClass()) {
			if (mLoadingDataTask != null) {
				// cancel(true) makes isCancelled true, so doInBackground stops at its next row. A
				// cancelled task never gets onPostExecute, so mRowCount keeps the 0 that
				// onPreExecute set.
				mLoadingDataTask.cancel(true);
				// Clearing the field lets the next startLoadingWorkouts schedule a fresh task.
				mLoadingDataTask = null;
			}
		}
	}

	public void backButtonPressed(View v) {
		onBackPressed();
	}

	public void deleteButtonPressed(View v) {
		// Swaps the bottom bar to the delete controls. Each entry starts with an empty selection,
		// and the refresh makes getView show the toggles.
		mDeleteButton.setVisibility(View.INVISIBLE);
		mBackButton.setVisibility(View.INVISIBLE);
		mDeleteConfirmButton.setVisibility(View.VISIBLE);
		mCancelDeletionButton.setVisibility(View.VISIBLE);
		mSelectAllButton.setVisibility(View.VISIBLE);
		mSelectedItems.clear();
		mIsDeleteMode = true;
		mMyAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing while no row is selected. Deletes the selected rides on the server and locally,
	 * as the history screen does, then leaves delete mode and reloads the list.
	 */
	public void deleteConfirmButtonPressed(View v) {
		if (mSelectedItems.size() != 0) {
			mProgressDialog.show();
			List<Long> startTimes = new ArrayList<Long>();
			// Picks the start time in milliseconds of every row whose key is selected. Rows
			// starting in the same minute share one key, so selecting one of them sends both.
			for (int i = 0; i < mStartTimeArrayList.size(); i++) {
				if (contains(mDateArrayList.get(i) + " " + mStartTimeArrayList.get(i).trim().replace("/", "-") + ":00"))
					startTimes.add(mStartMillisArrayList.get(i));
			}
			// The response may arrive off the UI thread, so dialog, button and reload work is
			// posted back to it.
			ADDeleteWorkout.sharedSession(this).delete(startTimes, new ADSession.ResponseCallback() {
				@Override
				public void call(ADSession session, JSONObject response) {
					runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							cancelDeletionButtonPressed(null);
							// Reloads so deleted rows disappear. It does nothing if a load is
							// still pending.
							startLoadingWorkouts();
						}
					});
				}
			});
		}
	}

	public void cancelDeletionButtonPressed(View v) {
		mDeleteButton.setVisibility(View.VISIBLE);
		mBackButton.setVisibility(View.VISIBLE);
		mDeleteConfirmButton.setVisibility(View.INVISIBLE);
		mCancelDeletionButton.setVisibility(View.INVISIBLE);
		mSelectAllButton.setVisibility(View.INVISIBLE);
		// The selection list is left as is; deleteButtonPressed clears it on the next entry.
		mIsDeleteMode = false;
		mMyAdapter.notifyDataSetChanged();
	}

	public void selectAllButtonPressed(View v) {
		// Rebuilds the selection from every row, in the same key form getView uses, so all toggles
		// render checked after the refresh.
		mSelectedItems.clear();

		for (int i = 0; i < mStartTimeArrayList.size(); i++) {
			String start_date = mDateArrayList.get(i) + " " + mStartTimeArrayList.get(i).trim().replace("/", "-") + ":00";
			mSelectedItems.add(start_date);
		}
		mMyAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes one occurrence of the key and ignores a key that is absent.
	 */
	private void remove(String compareValue) {
		int index = mSelectedItems.indexOf(compareValue);
		if (index >= 0)
			mSelectedItems.remove(index);
	}

	private boolean contains(String compareValue) {
		return mSelectedItems.contains(compareValue);
	}

	final CompoundButton.OnCheckedChangeListener toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Membership is flipped from the current list, not from isChecked. So this must not
			// fire on a programmatic setChecked, and getView detaches it before setting the state.
			String tag = (String) buttonView.getTag();
			if (contains(tag))
				remove(tag);
			else
				mSelectedItems.add(tag);
		}
	};

	/**
	 * Rows come from the parallel lists. getCount follows mMachineTypeArrayList once a load is
	 * done (mRowCount), so that list must never be shorter than the others.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public MyAdapter(Context c) {
			mLayoutInflater = LayoutInflater.from(c);
		}

		public int getCount() {
			// Stays 0 while a load runs, so the list shows no rows while the worker is appending
			// to the lists.
			return mRowCount;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The index is reversed so the last list entry shows first. With 5 entries, position 0
			// reads index 4 and position 4 reads index 0.
			ViewHolder holder;
			// newest entries first
			int i = mMachineTypeArrayList.size() - position - 1;
			// A view is inflated only when there is none to recycle. View lookup, fonts and unit
			// labels are set only here, and the holder stored as the tag lets recycled views skip
			// that work.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(com.baidu.navisdk.R.layout.nsdk_layout_common_dialog, null);
				holder = new ViewHolder();
				holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title_textView);
				holder.mTimeTitleTextView = (TextView) convertView.findViewById(R.id.time_title_textView);
				holder.mDistanceTitleTextView = (TextView) convertView.findViewById(R.id.distance_title_textView);
				holder.mCaloriesTitleTextView = (TextView) convertView.findViewById(R.id.calories_title_textView);
				holder.mAvgSpeedTitleTextView = (TextView) convertView.findViewById(R.id.avgspeed_title_textView);
				holder.mClimbTitleTextView = (TextView) convertView.findViewById(R.id.climb_title_textView);
				holder.mAvgPaceTitleTextView = (TextView) convertView.findViewById(R.id.avgpace_title_textView);

				holder.mTimeTextView = (TextView) convertView.findViewById(R.id.time_textView);
				holder.mDistanceTextView = (TextView) convertView.findViewById(R.id.distance_textView);
				holder.mCaloriesTextView = (TextView) convertView.findViewById(R.id.calories_textView);
				holder.mAvgSpeedTextView = (TextView) convertView.findViewById(R.id.avgspeed_textView);
				holder.mClimbTextView = (TextView) convertView.findViewById(R.id.climb_textView);
				holder.mAvgPaceTextView = (TextView) convertView.findViewById(R.id.avgpace_textView);

				holder.mTimeUnitTextView = (TextView) convertView.findViewById(R.id.time_unit_textView);
				holder.mDistanceUnitTextView = (TextView) convertView.findViewById(R.id.distance_unit_textView);
				holder.mCaloriesUnitTextView = (TextView) convertView.findViewById(R.id.calories_unit_textView);
				holder.mAvgSpeedUnitTextView = (TextView) convertView.findViewById(R.id.avgspeed_unit_textView);
				holder.mClimbUnitTextView = (TextView) convertView.findViewById(R.id.climb_unit_textView);
				holder.mAvgPaceUnitTextView = (TextView) convertView.findViewById(R.id.avgpace_unit_textView);

				holder.mToggleButtonSelect = (ToggleButton) convertView.findViewById(R.id.toggleButtonSelect);

				holder.mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Letter Gothic Std Bold.ttf"));
				holder.mTimeTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mDistanceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mCaloriesTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgSpeedTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mClimbTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgPaceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));

				holder.mTimeUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mDistanceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mCaloriesUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgSpeedUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mClimbUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgPaceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));

				holder.mTimeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mDistanceTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mCaloriesTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));

				// mUnit is fixed in onCreate, so unit labels set at inflation stay correct for
				// recycled views. Otherwise the layout's own label text stays.
				if (mUnit.equals("Imperial")) {
					holder.mDistanceUnitTextView.setText("mi");
					holder.mAvgSpeedUnitTextView.setText("mph");
					holder.mClimbUnitTextView.setText("mi");
					holder.mAvgPaceUnitTextView.setText("min/mi");
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The date entry is empty for every row, so the title is a space, the start text
			// (which holds the date), a dash and the end text.
			holder.mTitleTextView.setText(mDateArrayList.get(i) + " " + mStartTimeArrayList.get(i) + "-" + mEndTimeArrayList.get(i));

			// The duration is already formatted as h:m:s by doInBackground; the whole string is
			// made bold.
			Spannable timeText = new SpannableString(mTimeMinuteArrayList.get(i));
			timeText.setSpan(new StyleSpan(Typeface.BOLD), 0, timeText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.mTimeTextView.setText(timeText);

			Spannable caloriesText = new SpannableString(String.valueOf(mCaloriesArrayList.get(i)));
			caloriesText.setSpan(new StyleSpan(Typeface.BOLD), 0, caloriesText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.mCaloriesTextView.setText(caloriesText);

			if (mUnit.equals("Imperial")) {
				// km to miles, rounded to one decimal
				float distance = mDistanceArrayList.get(i) * 0.6213712f;
				// Example: 10 km times 0.6213712 is 6.213712; times 10 rounds to 62, and dividing
				// by 10 gives 6.2.
				distance = Math.round(distance * 10) / 10f;
				float avg_speed = mAvgSpeedArrayList.get(i) * 0.6213712f;
				avg_speed = Math.round(avg_speed * 10) / 10f;

				Spannable distanceText = new SpannableString(String.valueOf(distance));
				distanceText.setSpan(new StyleSpan(Typeface.BOLD), 0, distanceText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mDistanceTextView.setText(distanceText);

				Spannable avgSpeedText = new SpannableString(String.valueOf(avg_speed));
				avgSpeedText.setSpan(new StyleSpan(Typeface.BOLD), 0, avgSpeedText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mAvgSpeedTextView.setText(avgSpeedText);

			} else {
				// Same one-decimal rounding without conversion: 12.345 becomes 123.45, which
				// rounds to 123 and shows as 12.3.
				float distance = Math.round(mDistanceArrayList.get(i) * 10) / 10f;
				float avg_speed = Math.round(mAvgSpeedArrayList.get(i) * 10) / 10f;

				Spannable distanceText = new SpannableString(String.valueOf(distance));
				distanceText.setSpan(new StyleSpan(Typeface.BOLD), 0, distanceText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mDistanceTextView.setText(distanceText);

				Spannable avgSpeedText = new SpannableString(String.valueOf(avg_speed));
				avgSpeedText.setSpan(new StyleSpan(Typeface.BOLD), 0, avgSpeedText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mAvgSpeedTextView.setText(avgSpeedText);
			}

			if (mIsDeleteMode) {
				// The listener is removed first so that setChecked on a recycled toggle does not
				// flip the selection of the row it showed before.
				holder.mToggleButtonSelect.setOnCheckedChangeListener(null);
				// Same key form as selectAllButtonPressed and the delete confirm. Here the replace
				// runs on the whole string, which gives the same result since the date part is
				// empty.
				String start_time = mDateArrayList.get(i) + " " + mStartTimeArrayList.get(i).trim() + ":00";
				start_time = start_time.replace("/", "-");
				if (contains(start_time))
					holder.mToggleButtonSelect.setChecked(true);
				else
					holder.mToggleButtonSelect.setChecked(false);
				holder.mToggleButtonSelect.setOnCheckedChangeListener(toggleButtonChangeListener);
				// The tag carries the key that the listener adds or removes.
				holder.mToggleButtonSelect.setTag(start_time);
				holder.mToggleButtonSelect.setVisibility(View.VISIBLE);
			} else {
				holder.mToggleButtonSelect.setVisibility(View.INVISIBLE);
			}

			// Climb and pace always show N/A.
			holder.mClimbTextView.setText("N/A");
			holder.mAvgPaceTextView.setText("N/A");

			return convertView;
		}

		/**
		 * Caches the views of one row so a recycled row needs no findViewById calls.
		 */
		class ViewHolder {
			TextView mTitleTextView;
			TextView mTimeTitleTextView;
			TextView mDistanceTitleTextView;
			TextView mCaloriesTitleTextView;
			TextView mAvgSpeedTitleTextView;
			TextView mClimbTitleTextView;
			TextView mAvgPaceTitleTextView;

			TextView mTimeTextView;
			TextView mDistanceTextView;
			TextView mCaloriesTextView;
			TextView mAvgSpeedTextView;
			TextView mClimbTextView;
			TextView mAvgPaceTextView;

			TextView mTimeUnitTextView;
			TextView mDistanceUnitTextView;
			TextView mCaloriesUnitTextView;
			TextView mAvgSpeedUnitTextView;
			TextView mClimbUnitTextView;
			TextView mAvgPaceUnitTextView;

			public ToggleButton mToggleButtonSelect;
		}

	}

	class RunningAsyncTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// Published on the UI thread after the worker has appended every row, so getView reads
			// only complete lists.
			mRowCount = mMachineTypeArrayList.size();
			 mMyAdapter.notifyDataSetChanged();
			mProgressDialog.dismiss();
			// Clears the field so a later startLoadingWorkouts can run again.
			synchronized (getClass()) {
				if (mLoadingDataTask != null) {
					mLoadingDataTask = null;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
			// The lists are cleared on the UI thread before the worker starts appending. The row
			// count drops to 0 with a refresh, so no row reads an index that is being rebuilt.
			mMachineTypeArrayList.clear();
			mDateArrayList.clear();
			mStartTimeArrayList.clear();
			mEndTimeArrayList.clear();
			mTimeMinuteArrayList.clear();
			mTimeSecondArrayList.clear();
			mDistanceArrayList.clear();
			mCaloriesArrayList.clear();
			mAvgSpeedArrayList.clear();
			mStartMillisArrayList.clear();
			mRowCount = 0;
			mMyAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			runOnUiThread(new Runnable() {
				public void run() {
					mMyAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// setAdapter must run on the UI thread, so it is posted there.
			runOnUiThread(new Runnable() {
				public void run() {
					mListView.setAdapter(mMyAdapter);
				}
			});
			// A fresh database adapter is opened for each load and closed at the end of this
			// method.
			mADDatabaseAdapter = new ADDatabaseAdapter(ADPageInfo02.this);
			mADDatabaseAdapter.open();
			
			 // dateSi picks the query, 0 for month, 1 for day and 2 for week, each given the same
			 // two range strings.
			 if (dateSi == 0) {
				 mListCursor = mADDatabaseAdapter.getMonthDataList(datearraystatr,datearrayend);
            } else if (dateSi == 1) {
            	mListCursor = mADDatabaseAdapter.getDayDatalist(datearraystatr,datearrayend);
            }else if (dateSi == 2) {
            		mListCursor = mADDatabaseAdapter.getWeekDatalist(datearraystatr,datearrayend);
            }

			mListCursor.moveToFirst();
			while (!mListCursor.isAfterLast() && !isCancelled()) {
				// The pattern gives 12-hour time with an AM/PM marker, in the default locale and
				// time zone. For example, half past seven in the evening formats as 07:30PM.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mma");
				String start_time = sdf.format(new Date(mListCursor.getLong(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_START_TIME))));
				String end_time = sdf.format(new Date(mListCursor.getLong(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_END_TIME))));

				// Each pass adds exactly one entry to every list, which keeps them parallel. The
				// date and seconds lists get empty strings as placeholders.
				mMachineTypeArrayList.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_MACHINE_TYPE)));
				mDateArrayList.add("");
				mStartTimeArrayList.add(start_time);
				// The raw start millis are kept so deletion can send exact times rather than the
				// minute-level text.
				mStartMillisArrayList.add(mListCursor.getLong(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_START_TIME)));
				mEndTimeArrayList.add(end_time);

				// stored duration is in milliseconds; show as h:m:s
				long second = (mListCursor.getLong(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_MINUTE))) / 1000;
				// Example: 3725000 ms is 3725 s, giving h 1, m 2 and s 5, and the text "1:2:5"
				// with no zero padding.
				long h = second / 3600;
				long m = (second % 3600) / 60;
				long s = second % 60;
				mTimeMinuteArrayList.add(String.format("%d:%d:%d", h, m, s));
				mTimeSecondArrayList.add("");

				mDistanceArrayList.add(mListCursor.getFloat(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DISTANCE)));
				mCaloriesArrayList.add(mListCursor.getInt(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_CALORIES)));
				mAvgSpeedArrayList.add(mListCursor.getFloat(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_AVG_SPEED)));
				mListCursor.moveToNext();
			}
			// Closes the cursor and the database before returning; rows already copied stay in the
			// lists.
			mListCursor.close();
			mADDatabaseAdapter.close();
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// System.gc only requests a collection.
		System.gc();
	}

}
