package com.cynovia.spinningbike.api;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * The bike link over the headset jack. Bytes go out on the audio output and come back on the
 * microphone line, each as a serial frame of levels: a start bit (low), eight data bits from the
 * lowest (high for 1, low for 0) and a stop bit (high), SAMPLES_PER_BIT samples each, with
 * silence between frames. Status and received bytes leave as the STATUS and RECEIVE broadcasts
 * that ADBluetoothService sends, so the controller treats both links alike. getState holds the
 * ADBluetoothServiceStatus value: Opening while starting, Open while communicating, Pending while
 * communication is stopped, Closed after disconnect.
 */
public class ADComWireAdapter {
	
	private final static String TAG = ADComWireAdapter.class.getSimpleName();
	
	public static final int SAMPLE_RATE = 44100;
	
	public static final int SAMPLES_PER_BIT = 32;
	
	private static final short LEVEL = 20000;
	
	private final Context mContext;
	
	// Whether connect opens communication at once, or leaves it Pending for startComwireComm.
	private final boolean mStartCommOnConnect;
	
	// The controller this adapter serves.
	private ADSpinningBikeController mFunction = null;
	
	private volatile int mState = ADBluetoothServiceStatus.NotOpen;
	
	private AudioTrack mAudioTrack = null;
	
	private ReadThread mReadThread = null;
	
	public ADComWireAdapter(Context context, boolean startCommOnConnect) {
		mContext = context.getApplicationContext();
		mStartCommOnConnect = startCommOnConnect;
	}
	
	public void setFunction(ADSpinningBikeController function) {
		mFunction = function;
	}
	
	public int getState() {
		return mState;
	}
	
	public synchronized void connect() {
		if (mReadThread != null) {
			return;
		}
		setState(ADBluetoothServiceStatus.Opening);
		try {
			int outSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(outSize, SAMPLES_PER_BIT * 20 * 2), AudioTrack.MODE_STREAM);
			mAudioTrack.play();
			mReadThread = new ReadThread();
			mReadThread.start();
		} catch (Exception e) {
			Log.e(TAG, "audio link failed", e);
			setState(ADBluetoothServiceStatus.Error);
			return;
		}
		setState(ADBluetoothServiceStatus.Open);
		if (!mStartCommOnConnect) {
			mState = ADBluetoothServiceStatus.Pending;
		}
	}
	
	public void write(byte[] data) {
		AudioTrack track = mAudioTrack;
		if (track != null && mState == ADBluetoothServiceStatus.Open && data != null) {
			byte[] pcm = modulate(data);
			track.write(pcm, 0, pcm.length);
		}
	}
	
	public synchronized void disconnect() {
		if (mReadThread != null) {
			mReadThread.interrupt();
			mReadThread = null;
		}
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		setState(ADBluetoothServiceStatus.Closed);
	}
	
	public void startComwireComm() {
		if (mState == ADBluetoothServiceStatus.Pending) {
			mState = ADBluetoothServiceStatus.Open;
		}
	}
	
	public void stopComwireComm() {
		if (mState == ADBluetoothServiceStatus.Open || mState == ADBluetoothServiceStatus.Opening) {
			mState = ADBluetoothServiceStatus.Pending;
		}
	}
	
	private void setState(int state) {
		mState = state;
		Intent intent = new Intent(ADBluetoothService.STATUS);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(ADBluetoothService.STATUS, state);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * The 16-bit little-endian PCM of the frames for data, with a bit of silence after each.
	 */
	public static byte[] modulate(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte b : data) {
			int frame = ((b & 0xFF) << 1) | (1 << 9); // start 0, data, stop 1
			for (int bit = 0; bit < 12; bit++) {
				short level = bit < 10 ? (((frame >> bit) & 1) == 1 ? LEVEL : (short) -LEVEL) : 0;
				for (int i = 0; i < SAMPLES_PER_BIT; i++) {
					out.write(level & 0xFF);
					out.write((level >> 8) & 0xFF);
				}
			}
		}
		return out.toByteArray();
	}
	
	/**
	 * Turns line samples back into bytes, across any split of the samples into reads.
	 */
	public static class Demodulator {
		private int mCount = -1; // samples since the start bit began, -1 while idle
		private int mByte;
		
		public void feed(short[] samples, int length, ByteArrayOutputStream out) {
			for (int i = 0; i < length; i++) {
				short s = samples[i];
				if (mCount < 0) {
					if (s < -LEVEL / 2) {
						mCount = 0;
						mByte = 0;
					}
					continue;
				}
				mCount++;
				if (mCount % SAMPLES_PER_BIT == SAMPLES_PER_BIT / 2) {
					int bit = mCount / SAMPLES_PER_BIT;
					if (bit == 0) {
						if (s > 0) mCount = -1; // a glitch, not a start bit
					} else if (bit <= 8) {
						if (s > 0) mByte |= 1 << (bit - 1);
					} else {
						if (s > LEVEL / 2) out.write(mByte);
						mCount = -1;
					}
				}
			}
		}
	}
	
	private class ReadThread extends Thread {
		public void run() {
			int inSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), SAMPLES_PER_BIT * 20 * 2);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, inSize);
			Demodulator demodulator = new Demodulator();
			short[] samples = new short[inSize / 2];
			try {
				record.startRecording();
				while (!isInterrupted()) {
					int read = record.read(samples, 0, samples.length);
					if (read <= 0 || mState != ADBluetoothServiceStatus.Open) {
						continue;
					}
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					demodulator.feed(samples, read, bytes);
					if (bytes.size() > 0) {
						Intent intent = new Intent(ADBluetoothService.RECEIVE);
						intent.setPackage(mContext.getPackageName());
						intent.putExtra(ADBluetoothService.RECEIVE, bytes.toByteArray());
						mContext.sendBroadcast(intent);
					}
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "audio link lost", e);
				setState(ADBluetoothServiceStatus.Error);
			} finally {
				record.release();
			}
		}
	}
}
