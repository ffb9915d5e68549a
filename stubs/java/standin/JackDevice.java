/*
 * Stand-in for what is plugged into the headset jack (a device): it hears the phone's audio output
 * and drives the phone's microphone line.
 */
package standin;

public interface JackDevice {
	/** The phone played these 16-bit little-endian PCM bytes. */
	void onAudioOut(byte[] pcm);

	/** Fills the microphone samples; returns how many. */
	int read(short[] samples, int offset, int length);
}
