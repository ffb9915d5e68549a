package com.cynovia.spinningbike.api;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads a chest belt on the headset jack. The belt's receiver puts a short pulse on the microphone
 * line for every beat; the time between two pulses gives the beats per minute. The thread starts
 * itself and runs until interrupted.
 */
public class ADHeartRateReader extends Thread {

	static final int SAMPLE_RATE = 44100;
	
	// A sample above this level is part of a beat pulse.
	static final int PULSE_LEVEL = 8000;
	
	// Pulses closer than this are one beat (above 240 bpm).
	private static final int MIN_BEAT_SAMPLES = SAMPLE_RATE * 60 / 240;
	
	// Pulses further apart than this start a new count (below 30 bpm).
	private static final int MAX_BEAT_SAMPLES = SAMPLE_RATE * 60 / 30;
	
	private volatile ADHeartRateReaderListener mListener = null;
	
	public ADHeartRateReader() {
		super("ADHeartRateReader");
		start();
	}
	
	public void setActionListener(ADHeartRateReaderListener listener) {
		mListener = listener;
	}
	
	public void run() {
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			record.startRecording();
			short[] buffer = new short[bufferSize / 2];
			long sampleIndex = 0;
			long lastBeat = -1;
			boolean inPulse = false;
			while (!isInterrupted()) {
				int read = record.read(buffer, 0, buffer.length);
				if (read <= 0) {
					continue;
				}
				for (int i = 0; i < read; i++, sampleIndex++) {
					if (!inPulse && buffer[i] > PULSE_LEVEL) {
						inPulse = true;
						long interval = sampleIndex - lastBeat;
						if (lastBeat >= 0 && interval < MIN_BEAT_SAMPLES) {
							continue;
						}
						if (lastBeat >= 0 && interval <= MAX_BEAT_SAMPLES && mListener != null) {
							mListener.onUpdateHeartRate(Math.round(60f * SAMPLE_RATE / interval));
						}
						lastBeat = sampleIndex;
					} else if (inPulse && buffer[i] < PULSE_LEVEL / 2) {
						inPulse = false;
					}
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			record.release();
		}
	}
}
