/*
 * Stand-in for a chest heart-rate belt on the headset jack (a device): its receiver puts a short
 * pulse on the microphone line for every beat, at the rate that the test or the start sets.
 */
package standin;

public class ChestBelt implements JackDevice {
	static final int SAMPLE_RATE = 44100;
	static final int PULSE_SAMPLES = SAMPLE_RATE / 100;

	public volatile int beatsPerMinute = 72;
	private long mPosition = 0;

	public void onAudioOut(byte[] pcm) {
	}

	public synchronized int read(short[] samples, int offset, int length) {
		int bpm = beatsPerMinute;
		long period = bpm > 0 ? SAMPLE_RATE * 60L / bpm : Long.MAX_VALUE;
		for (int i = 0; i < length; i++, mPosition++) {
			samples[offset + i] = (short) (bpm > 0 && mPosition % period < PULSE_SAMPLES ? 20000 : 0);
		}
		try {
			Thread.sleep(length * 1000L / SAMPLE_RATE);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return length;
	}
}
