/*
 * Runs the live screen of a spinning-bike workout, driven by the shared ADSpinningBikeController
 * singleton. onCreate binds the views, fixes the unit labels, sizes the target progress bars from
 * the controller's ADTarget and installs a notification for background disconnects. While resumed,
 * the activity is the controller's action listener, so sport data, status, connection and
 * heart-rate callbacks update the screen only between onResume and onPause. A Stop status or an
 * acknowledged connection error both hand over to ADWorkSummaryActivity and finish this screen. A
 * headset-plug receiver exists only when the controller reports ComWire mode, and then it starts
 * or stops that link as a plug is inserted or removed.
 */
package com.cynovia.spinningbike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADSpinningBikeActionListener;
import com.cynovia.spinningbike.api.ADSpinningBikeBackgroundDisconnectListener;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADSportData;
import com.cynovia.spinningbike.api.ADTarget;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeConnectionStatus;
import com.cynovia.spinningbike.api.constants.ADSpinningBikeStatus;

/**
 * Receives the controller's callbacks through ADSpinningBikeActionListener; each callback reads
 * fresh values from the controller rather than trusting its own arguments.
 */
public class ADTrainingMainActivity extends Activity implements ADSpinningBikeActionListener
{	
	/** Text View Time */
	private TextView mTextViewTime = null;
	/** Text View Distance */
	private TextView mTextViewDistance = null;
	/** Text View Calories */
	private TextView mTextViewCalories = null;
	/** Text View Speed */
	private TextView mTextViewSpeed = null;
	/** Text View RPM */
	private TextView mTextViewRpm = null;
	/** Text View Heart Rate */
	private TextView mTextViewHeartRate = null;
	/** Text View Reminder Heart Rate */
	private TextView mTextViewReminderHeartRate = null;
	
	/** Image View Icon Time */
	private ImageView mImageViewIconTime = null;
	/** Image View Icon Distance */
	private ImageView mImageViewIconDistance = null;
	/** Image View Icon Calories */
	private ImageView mImageViewIconCalories = null;
	/** Image View Icon Speed */
	private ImageView mImageViewIconSpeed = null;
	/** Image View Icon RPM */
	private ImageView mImageViewIconRpm = null;
	/** Image View Icon Heart Rate */
	private ImageView mImageViewIconHeartRate = null;
	/** Image View Bell */
	private ImageView mImageViewBell = null;
	/** Image View Heart Rate Warning */
	private ImageView mImageViewHeartRateWarning = null;
	
	/** Button Start */
	private Button mButtonStart = null;
	/** Button Pause */
	private Button mButtonPause = null;
	/** Button Stop */
	private Button mButtonStop = null;
	/** Seek Bar Time */
	private SeekBar mSeekBarTime = null;
	/** Seek Bar Distance */
	private SeekBar mSeekBarDistance = null;
	/** Seek Bar Calories */
	private SeekBar mSeekBarCalories = null;
	
	/** Media Player */
	private MediaPlayer mMediaPlayer = null;
	
	/**
	 * Holds this activity so that the connection-error dialog, built inside other code paths, has
	 * an Activity context to attach to.
	 */
	Activity mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_main);
		
		mContext = this;

		mTextViewTime = (TextView)findViewById(R.id.textViewTime);
		mTextViewDistance = (TextView)findViewById(R.id.textViewDistance);
		mTextViewCalories = (TextView)findViewById(R.id.textViewCalories);
		mTextViewSpeed = (TextView)findViewById(R.id.textViewSpeed);
		mTextViewRpm = (TextView)findViewById(R.id.textViewRpm);
		mTextViewHeartRate = (TextView)findViewById(R.id.textViewHeartRate);
		
		// The custom asset font is applied to the time, distance, calories and speed readouts only
		// on API levels up to M; later versions keep the layout's default typeface.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
		{
			Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BankGothic.dfont");
			mTextViewTime.setTypeface(face);
			mTextViewDistance.setTypeface(face);
			mTextViewCalories.setTypeface(face);
			mTextViewSpeed.setTypeface(face);
		}
		
		mImageViewIconTime = (ImageView)findViewById(R.id.imageViewIconTime);
		mImageViewIconDistance = (ImageView)findViewById(R.id.imageViewIconDistance);
		mImageViewIconCalories = (ImageView)findViewById(R.id.imageViewIconCalories);
		mImageViewIconSpeed = (ImageView)findViewById(R.id.imageViewIconSpeed);
		mImageViewIconRpm = (ImageView)findViewById(R.id.imageViewIconRpm);
		mImageViewIconHeartRate = (ImageView)findViewById(R.id.imageViewIconHeartRate);
		
		TextView textViewDistanceUnit = (TextView)findViewById(R.id.textViewDistanceUnit);
		TextView textViewSpeedUnit = (TextView)findViewById(R.id.textViewSpeedUnit);
		
		// Any unit other than Km falls to the imperial labels, so the distance and speed captions
		// always match one of the two settings.
		if(ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km)
		{
			textViewDistanceUnit.setText(R.string.distance_metric_unit);
			textViewSpeedUnit.setText(R.string.speed_metric_unit);
		}
		else
		{
			textViewDistanceUnit.setText(R.string.distance_imperial_unit);
			textViewSpeedUnit.setText(R.string.speed_imperial_unit);
		}
		
		mButtonStart = (Button)findViewById(R.id.buttonStart);
		mButtonStart.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				ADSpinningBikeController.getInstance().resumeStart();
			}
		});
		mButtonPause = (Button)findViewById(R.id.buttonPause);
		mButtonPause.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				ADSpinningBikeController.getInstance().pause();
			}
		});
		mButtonStop = (Button)findViewById(R.id.buttonStop);
		mButtonStop.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				ADSpinningBikeController.getInstance().stop();
			}
		});
		
		mSeekBarTime = (SeekBar)findViewById(R.id.seekBarTime);
		mSeekBarDistance = (SeekBar)findViewById(R.id.seekBarDistance);
		mSeekBarCalories = (SeekBar)findViewById(R.id.seekBarCalories);
		
		initProgressBar();
		
		mImageViewBell = (ImageView)findViewById(R.id.imageViewBell);
		mImageViewHeartRateWarning = (ImageView)findViewById(R.id.imageViewHeartRateWarning);
		mTextViewReminderHeartRate = (TextView)findViewById(R.id.textViewReminderHeartRate);
		
		// The bell and the reminder text appear only for a target with a positive pulse; with no
		// target or a pulse of zero they keep their layout visibility.
		ADTarget target = ADSpinningBikeController.getInstance().getTarget();
		
		if(target != null)
		{
			if(target.getPulse() > 0)
			{
				mImageViewBell.setVisibility(View.VISIBLE);
				mTextViewReminderHeartRate.setVisibility(View.VISIBLE);
				mTextViewReminderHeartRate.setText(String.valueOf(target.getPulse()));
			}
		}
		
		// Fires while the app is in the background, so the user learns of the lost link from a
		// notification; tapping it brings this activity back.
		ADSpinningBikeController.getInstance().setBackgroundDisconnectListener(new ADSpinningBikeBackgroundDisconnectListener() 
		{			
			@SuppressLint("NewApi")
			@Override
			public void onSpinningBikeBackgroundDisconnect() 
			{
				Intent notificationIntent = new Intent(ADTrainingMainActivity.this, ADTrainingMainActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(ADTrainingMainActivity.this, 0, 
						notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// The fixed id 10 means a repeated disconnect replaces the earlier notification
				// instead of adding another.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = null;
				
				// Notification.Builder exists from Honeycomb on; older devices fill the legacy
				// Notification fields and setLatestEventInfo instead, with the same title, text,
				// icon and auto-cancel behaviour.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					Notification.Builder builder = new Notification.Builder(ADTrainingMainActivity.this)
					.setContentTitle(getString(R.string.warning))
					.setContentText(getString(R.string.bluetooth_disconnected))
					.setTicker(getString(R.string.bluetooth_disconnected), null)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(contentIntent)
					.setAutoCancel(true);

					notification = builder.build();
				}
				else
				{
					notification = new Notification();
					notification.icon = R.drawable.ic_launcher;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.tickerText = getString(R.string.bluetooth_disconnected);
					notification.setLatestEventInfo(ADTrainingMainActivity.this, getString(R.string.warning), 
							getString(R.string.bluetooth_disconnected), contentIntent);
				}
				
				if(notification != null)
				{
					mNotificationManager.notify(10, notification);
				}
			}
		});
		
		// Sets the heart-rate icon once at creation; later changes arrive through
		// onSpinningBikeHeartRateModeEnableChange and the status callbacks.
		updateHeartRateIcon();
		
		// The receiver is registered only in ComWire mode, and onDestroy checks the same condition
		// before unregistering it.
		if(ADSpinningBikeController.getInstance().isComWire())
		{
			// register Receiver
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		
		// Dropping the listener keeps the controller from building notifications against an
		// activity that is being destroyed.
		ADSpinningBikeController.getInstance().setBackgroundDisconnectListener(null);
		
		if(ADSpinningBikeController.getInstance().isComWire())
		{
			// un-register Receiver
			unregisterReceiver(mReceiver);
		}
		
		// The player may hold a looping alert; releasing it here frees it even if no
		// lower-than-target event ever stopped it.
		if(mMediaPlayer != null)
			mMediaPlayer.release();
		
		super.onDestroy();
		
		System.gc();
	}

	/**
	 * Runs every time the screen comes to the front, so the listener, screen-on flag and error
	 * check are restored after each pause.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Must come before the status refresh so no callback is missed between reading the status
		// and listening for its changes.
		ADSpinningBikeController.getInstance().setActionListener(this);
		
		// The listener was cleared in onPause, so status changes during that time produced no
		// callback; this call syncs the buttons and icons with the current status.
		spinningBikeStatusChanged();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A disconnect that happened while paused is caught here, since
		// onSpinningBikeConnectionStatusChanged was not delivered then.
		ifConnectionError();
		
		ADApplication.clearRouteModeStatus();
	}
	
	/**
	 * Shows a blocking dialog when the controller reports Error; it is reached from onResume and
	 * from the connection callback, and each call that finds Error shows a new dialog.
	 */
	private void ifConnectionError()
	{
		// connection status 4: the bike has been disconnected
		if(ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() == ADSpinningBikeConnectionStatus.Error)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setMessage(getString(R.string.bluetooth_disconnected));
			// Confirming the dialog ends the workout screen and moves to the summary, the only
			// exit besides a Stop status.
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(ADTrainingMainActivity.this, ADWorkSummaryActivity.class);
					startActivity(intent);
					finish();	
				}
			});
			alert.show();
		}
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		// The screen stays awake only while the workout is in the foreground.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// From here on the controller delivers no callbacks to this activity until onResume sets
		// it again.
		ADSpinningBikeController.getInstance().setActionListener(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning false means no options menu is ever shown on this screen.
		return false;
	}
	
	/**
	 * Each bar is shown and sized only for a target value above zero; updateProgressBar later uses
	 * that visibility as the sign that a target exists.
	 */
	private void initProgressBar()
	{
		ADTarget target = ADSpinningBikeController.getInstance().getTarget();
		
		if(target != null)
		{
			if(target.getMinute() > 0)
			{
				mSeekBarTime.setVisibility(View.VISIBLE);
				// The time bar counts seconds: a 30-minute target gives a maximum of 1800.
				mSeekBarTime.setMax(60 * target.getMinute());
				mSeekBarTime.setProgress(0);				
			}
			
			if(target.getDistance() > 0)
			{
				mSeekBarDistance.setVisibility(View.VISIBLE);
				// The distance bar counts tenths: a 12.5 target gives a maximum of 125, and the
				// cast drops any finer fraction.
				mSeekBarDistance.setMax((int)(target.getDistance() * 10));
				mSeekBarDistance.setProgress(0);
			}
			
			if(target.getCalories() > 0)
			{
				mSeekBarCalories.setVisibility(View.VISIBLE);
				mSeekBarCalories.setMax(target.getCalories());
				mSeekBarCalories.setProgress(0);
			}
		}
	}
	
	/**
	 * Converts the latest sport data into the same units as initProgressBar, so progress and
	 * maximum compare directly; SeekBar clamps values above the maximum to the maximum.
	 */
	private void updateProgressBar()
	{
		ADSportData sportData = ADSpinningBikeController.getInstance().getSportData();
		
		if(mSeekBarTime.getVisibility() == View.VISIBLE)
			mSeekBarTime.setProgress(60 * sportData.getMinute() + sportData.getSecond());
		
		if(mSeekBarDistance.getVisibility() == View.VISIBLE)
			mSeekBarDistance.setProgress((int)(sportData.getDistance() * 10));
		
		if(mSeekBarCalories.getVisibility() == View.VISIBLE)
			mSeekBarCalories.setProgress(sportData.getCalories());
	}

	/**
	 * The int argument is ignored; ifConnectionError reads the status from the controller itself.
	 */
	@Override
	public void onSpinningBikeConnectionStatusChanged(int connectionStatus) 
	{	
		ifConnectionError();
	}
	
	/**
	 * Left empty so the back key cannot leave the workout; the way out is Stop or the error
	 * dialog.
	 */
	@Override
	public void onBackPressed() 
	{
	}

	/**
	 * Maps the controller's status onto the buttons and icons: Start lights the icons and allows
	 * only Pause and Stop; Pause dims them and allows Start and Stop; any other status dims them
	 * and disables all three buttons.
	 */
	private void spinningBikeStatusChanged() 
	{
		int status = ADSpinningBikeController.getInstance().getSpinningBikeStatus();
		
		if(status == ADSpinningBikeStatus.Start)
		{
			mButtonStart.setEnabled(false);
			mButtonPause.setEnabled(true);
			mButtonStop.setEnabled(true);
			
			mImageViewIconTime.setImageResource(R.drawable.ge_icon_time_selected);
			mImageViewIconDistance.setImageResource(R.drawable.ge_icon_distance_selected);
			mImageViewIconCalories.setImageResource(R.drawable.ge_icon_calories_selected);
			mImageViewIconSpeed.setImageResource(R.drawable.ge_icon_speed_selected);
			mImageViewIconRpm.setImageResource(R.drawable.ge_icon_rpm_selected);
			
			// The heart-rate icon is changed only when heart-rate mode is enabled; sensor type 0
			// picks the hrc images and any other type the hrc2 images.
			if(ADSpinningBikeController.getInstance().getIsHeartRateModeEnable())
				mImageViewIconHeartRate.setImageResource(ADSettings.getInstance().getHeartRateSensorType() == 0 ? R.drawable.ge_icon_hrc_selected : R.drawable.ge_icon_hrc2_selected);
		}
		else if(status == ADSpinningBikeStatus.Pause)
		{
			mButtonStart.setEnabled(true);
			mButtonPause.setEnabled(false);
			mButtonStop.setEnabled(true);
			
			mImageViewIconTime.setImageResource(R.drawable.ge_icon_time_default);
			mImageViewIconDistance.setImageResource(R.drawable.ge_icon_distance_default);
			mImageViewIconCalories.setImageResource(R.drawable.ge_icon_calories_default);
			mImageViewIconSpeed.setImageResource(R.drawable.ge_icon_speed_default);
			mImageViewIconRpm.setImageResource(R.drawable.ge_icon_rpm_default);
			
			if(ADSpinningBikeController.getInstance().getIsHeartRateModeEnable())
				mImageViewIconHeartRate.setImageResource(ADSettings.getInstance().getHeartRateSensorType() == 0 ? R.drawable.ge_icon_hrc_default : R.drawable.ge_icon_hrc2_default);
		}
		else
		{
			mButtonStart.setEnabled(false);
			mButtonPause.setEnabled(false);
			mButtonStop.setEnabled(false);
			
			mImageViewIconTime.setImageResource(R.drawable.ge_icon_time_default);
			mImageViewIconDistance.setImageResource(R.drawable.ge_icon_distance_default);
			mImageViewIconCalories.setImageResource(R.drawable.ge_icon_calories_default);
			mImageViewIconSpeed.setImageResource(R.drawable.ge_icon_speed_default);
			mImageViewIconRpm.setImageResource(R.drawable.ge_icon_rpm_default);
			
			if(ADSpinningBikeController.getInstance().getIsHeartRateModeEnable())
				mImageViewIconHeartRate.setImageResource(ADSettings.getInstance().getHeartRateSensorType() == 0 ? R.drawable.ge_icon_hrc_default : R.drawable.ge_icon_hrc2_default);
		}
	}
	
	@Override
	public void onSpinningBikeStatusChanged(int status) 
	{		
		spinningBikeStatusChanged();
		
		// The callback's argument is replaced by the controller's current status, so the Stop
		// check uses the same value the UI was just updated from.
		status = ADSpinningBikeController.getInstance().getSpinningBikeStatus();
		
		if(status == ADSpinningBikeStatus.Stop)
		{
			// A Stop status leaves for the summary screen and finishes this one, so the workout
			// view is not kept on the back stack.
			Intent intent = new Intent(ADTrainingMainActivity.this, ADWorkSummaryActivity.class);
			startActivity(intent);
			finish();
		}
	}	

	@Override
	public void onSpinningBikeDidReceiveSportData(ADSportData sportData) 
	{
		// Minute 5 and second 7 render as 05:07.
		mTextViewTime.setText(String.format("%02d:%02d", sportData.getMinute(), sportData.getSecond()));
		// One decimal place: 3.456 shows as 3.5; String.format follows the default locale, so the
		// decimal separator may be a comma.
		mTextViewDistance.setText(String.format("%.01f", sportData.getDistance()));
		mTextViewCalories.setText(String.format("%d", sportData.getCalories()));
		mTextViewSpeed.setText(String.format("%.01f", sportData.getSpeed()));
		mTextViewRpm.setText(String.format("%d", sportData.getSpeedRpm()));
		mTextViewHeartRate.setText(String.format("%d", sportData.getPulse()));
		
		// The bars are refreshed on every data packet, right after the text readouts.
		updateProgressBar();
	}

	@Override
	public void onSpinningBikePlusExceedTargetMinus10() 
	{	
		// Re-applies the animation background each time, then starts it only if it is not already
		// running.
		mImageViewBell.setBackgroundResource(R.drawable.bell_animation_list);
		AnimationDrawable bellAnimationDrawable = (AnimationDrawable)mImageViewBell.getBackground();
		if(bellAnimationDrawable.isRunning() == false)
		{
			bellAnimationDrawable.start();
		}
		
		// In ComWire mode no sound plays; otherwise any earlier player is released first, so only
		// one player is ever held, and this alert plays once without looping.
		if(ADSpinningBikeController.getInstance().isComWire() == false)
		{
			// if ComWire is not active, play sound
			if(mMediaPlayer != null)
				mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(this, R.raw.alert);
			mMediaPlayer.start();
		}
	}

	@Override
	public void onSpinningBikePlusExceedTarget() 
	{
		// Same bell handling as the near-target alert; the differences are the looping sound and
		// the warning image below.
		mImageViewBell.setBackgroundResource(R.drawable.bell_animation_list);
		AnimationDrawable bellAnimationDrawable = (AnimationDrawable)mImageViewBell.getBackground();
		if(bellAnimationDrawable.isRunning() == false)
		{
			bellAnimationDrawable.start();
		}
		
		if(ADSpinningBikeController.getInstance().isComWire() == false)
		{
			// if ComWire is not active, play sound
			if(mMediaPlayer != null)
				mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(this, R.raw.alert);
			// Looping keeps the alert sounding until a lower-than-target event stops it or the
			// activity is destroyed.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		}
		
		// The warning image is switched only from INVISIBLE, so a view in any other state is left
		// unchanged.
		if(mImageViewHeartRateWarning.getVisibility() == View.INVISIBLE)
		{
			mImageViewHeartRateWarning.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSpinningBikePlusLowerThanTargetMinus10() 
	{		
		// Only this event stops the bell and puts the static image back.
		// onSpinningBikePlusLowerThanTarget leaves the bell as it is. Once the static image is
		// back, the background is no animation.
		AnimationDrawable bellAnimationDrawable = mImageViewBell.getBackground() instanceof AnimationDrawable ? (AnimationDrawable)mImageViewBell.getBackground() : null;
		// The instanceof test guards the cast, since a previous call may already have replaced the
		// animation with the static image.
		if(bellAnimationDrawable != null && bellAnimationDrawable.isRunning())
		{
			bellAnimationDrawable.stop();
			mImageViewBell.setBackgroundResource(R.drawable.heart_rate_icon_hr_warning_01);
		}
		
		if(mMediaPlayer != null)
		{
			if(mMediaPlayer.isPlaying())
			{
				// The player is only stopped, not released; it is released when the next alert
				// replaces it or in onDestroy.
				mMediaPlayer.stop();
			}
		}
		
		if(mImageViewHeartRateWarning.getVisibility() == View.VISIBLE)
		{
			mImageViewHeartRateWarning.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stops the sound and hides the warning while leaving the bell in whatever state it has.
	 */
	@Override
	public void onSpinningBikePlusLowerThanTarget() 
	{
		if(mMediaPlayer != null)
		{
			if(mMediaPlayer.isPlaying())
			{
				mMediaPlayer.stop();
			}
		}
		
		if(mImageViewHeartRateWarning.getVisibility() == View.VISIBLE)
		{
			mImageViewHeartRateWarning.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Logo events are accepted but produce no change on this screen.
	 */
	@Override
	public void onSpinningBikeDidReceiveLogo(int resourceId) 
	{}

	/**
	 * Acts only on headset-plug broadcasts, only when the controller's service state is 2 or 5 and
	 * only in ComWire mode.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(Intent.ACTION_HEADSET_PLUG.equals(action))
			{
				if (ADSpinningBikeController.getInstance().getServiceState() == 2 || ADSpinningBikeController.getInstance().getServiceState() == 5)
				{
					if(ADSpinningBikeController.getInstance().isComWire())
					{
						// The headset-plug state extra is 1 when a plug is inserted; a missing
						// extra defaults to 0 and so stops the link.
						if (intent.getIntExtra("state", 0) == 1)
						{
							ADSpinningBikeController.getInstance().startComwireComm();
						}
						else
						{
							ADSpinningBikeController.getInstance().stopComwireComm();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Shows the selected icon only when the bike is started and heart-rate mode is on; every other
	 * case shows the default icon, so unlike spinningBikeStatusChanged it also resets the icon
	 * when the mode is turned off.
	 */
	private void updateHeartRateIcon()
	{
		if(ADSpinningBikeController.getInstance().getSpinningBikeStatus() == ADSpinningBikeStatus.Start)
		{
			if(ADSpinningBikeController.getInstance().getIsHeartRateModeEnable())
			{
				mImageViewIconHeartRate.setImageResource(ADSettings.getInstance().getHeartRateSensorType() == 0 ? R.drawable.ge_icon_hrc_selected : R.drawable.ge_icon_hrc2_selected);
			}
			else
			{
				mImageViewIconHeartRate.setImageResource(ADSettings.getInstance().getHeartRateSensorType() == 0 ? R.drawable.ge_icon_hrc_default : R.drawable.ge_icon_hrc2_default);
			}
		}
		else
		{
			mImageViewIconHeartRate.setImageResource(ADSettings.getInstance().getHeartRateSensorType() == 0 ? R.drawable.ge_icon_hrc_default : R.drawable.ge_icon_hrc2_default);
		}
	}

	/**
	 * The new mode value is not used directly; updateHeartRateIcon reads the mode and status from
	 * the controller.
	 */
	@Override
	public void onSpinningBikeHeartRateModeEnableChange(boolean isHeartRateModeEnable) {
		updateHeartRateIcon();
	}
}
