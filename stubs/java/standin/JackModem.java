/*
 * Stand-in for the console's headset-jack modem (a device): turns the phone's audio frames into
 * bytes for the bike console and plays the console's answers back on the microphone line, in the
 * line code of ADComWireAdapter; silence while it has nothing to say.
 */
package standin;

import com.cynovia.spinningbike.api.ADComWireAdapter;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class JackModem implements JackDevice {
	private final BikeConsole mConsole;
	private final ADComWireAdapter.Demodulator mDemodulator = new ADComWireAdapter.Demodulator();
	private final LinkedBlockingQueue<Short> mLine = new LinkedBlockingQueue<Short>();

	public JackModem(BikeConsole console) {
		mConsole = console;
	}

	public void onAudioOut(byte[] pcm) {
		short[] samples = new short[pcm.length / 2];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		mDemodulator.feed(samples, samples.length, bytes);
		byte[] answer = mConsole.onWrite(bytes.toByteArray());
		byte[] out = ADComWireAdapter.modulate(answer);
		for (int i = 0; i + 1 < out.length; i += 2) {
			mLine.add((short) ((out[i] & 0xFF) | (out[i + 1] << 8)));
		}
	}

	public int read(short[] samples, int offset, int length) {
		try {
			Short first = mLine.poll(20, TimeUnit.MILLISECONDS);
			int n = 0;
			if (first != null) {
				samples[offset + n++] = first;
			}
			Short s;
			while (n < length && (s = mLine.poll()) != null) {
				samples[offset + n++] = s;
			}
			while (n < length) {
				samples[offset + n++] = 0;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return length;
	}
}
