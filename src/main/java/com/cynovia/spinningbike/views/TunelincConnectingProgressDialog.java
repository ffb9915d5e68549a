package com.cynovia.spinningbike.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.cynovia.spinningbike.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The connecting dialog of the headset-jack link while the music volume is below its maximum: it
 * asks for the volume to be turned up, and while it shows it watches the volume and sends
 * "__Music_Volume_Reachs_Max__" once the volume reaches the maximum.
 */
public class TunelincConnectingProgressDialog extends ProgressDialog {

	public static final String ACTION_MUSIC_VOLUME_REACHS_MAX = "__Music_Volume_Reachs_Max__";

	private Timer mVolumeTimer = null;

	public TunelincConnectingProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage(context.getString(R.string.tunelinc_volume_max));
	}

	@Override
	public void onStart() {
		super.onStart();
		final Context context = getContext().getApplicationContext();
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mVolumeTimer = new Timer();
		mVolumeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
					cancel();
					Intent intent = new Intent(ACTION_MUSIC_VOLUME_REACHS_MAX);
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
				}
			}
		}, 0, 300);
	}

	@Override
	protected void onStop() {
		if (mVolumeTimer != null) {
			mVolumeTimer.cancel();
			mVolumeTimer = null;
		}
		super.onStop();
	}
}
