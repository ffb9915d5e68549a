/*
 * Stand-in for the bike console (a device): plays the console's side of the byte protocol. Frames
 * are F0 <type> <client id> <meter id> ... <sum>, the sum being the low byte of all bytes before
 * it. It answers A0 with B0 (its client and meter ids), A1 with B1 (wheel size in tenths of an
 * inch), A5 with B5 (hand pulse on or off) and A2 with B2 (flywheel rpm, crank rpm, pulse), from
 * the values that the test or the start sets. It serves a byte stream (RFCOMM), BLE writes through
 * the LeService stand-in, and what the headset-jack link hands it.
 */
package standin;

import com.issc.impl.LeService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BikeConsole implements LeService.Peripheral {
	public volatile int clientId = 0x01;
	public volatile int meterId = 0xC8;
	public volatile int wheelTenths = 260;
	public volatile boolean handPulse = true;
	public volatile int flywheelRpm = 0;
	public volatile int crankRpm = 0;
	public volatile int pulse = 0;

	private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();

	/** Takes the bytes the app wrote and returns the answers to every whole command in them. */
	public synchronized byte[] onWrite(byte[] data) {
		mPending.write(data, 0, data.length);
		byte[] buf = mPending.toByteArray();
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		int i = 0;
		while (i + 5 <= buf.length) {
			if ((buf[i] & 0xFF) != 0xF0 || (buf[i + 1] & 0xF0) != 0xA0) {
				i++;
				continue;
			}
			if (sum(buf, i, 4) != (buf[i + 4] & 0xFF)) {
				i += 2;
				continue;
			}
			byte[] answer = answer(buf[i + 1] & 0xFF);
			if (answer != null) {
				answers.write(answer, 0, answer.length);
			}
			i += 5;
		}
		mPending.reset();
		mPending.write(buf, i, buf.length - i);
		return answers.toByteArray();
	}

	private byte[] answer(int command) {
		switch (command) {
		case 0xA0:
			return frame(0xB0);
		case 0xA1:
			return frame(0xB1, wheelTenths / 100, wheelTenths % 100);
		case 0xA5:
			return frame(0xB5, handPulse ? 1 : 0);
		case 0xA2:
			return frame(0xB2, 0, 0, 0, 0, flywheelRpm / 100, flywheelRpm % 100, crankRpm / 100, crankRpm % 100,
					0, 0, 0, 0, pulse / 100, pulse % 100);
		default:
			return null;
		}
	}

	private byte[] frame(int type, int... data) {
		byte[] f = new byte[data.length + 5];
		f[0] = (byte) 0xF0;
		f[1] = (byte) type;
		f[2] = (byte) clientId;
		f[3] = (byte) meterId;
		for (int i = 0; i < data.length; i++) {
			f[4 + i] = (byte) data[i];
		}
		f[f.length - 1] = (byte) sum(f, 0, f.length - 1);
		return f;
	}

	private static int sum(byte[] b, int from, int count) {
		int s = 0;
		for (int i = from; i < from + count; i++) {
			s += b[i] & 0xFF;
		}
		return s & 0xFF;
	}

	private final java.util.List<Thread> mLinks = new java.util.concurrent.CopyOnWriteArrayList<Thread>();

	/** The console loses power: its RFCOMM links end without a word. */
	public void powerOff() {
		for (Thread link : mLinks) {
			link.interrupt();
		}
		mLinks.clear();
	}

	/** Serves one byte-stream link (an RFCOMM socket) on its own thread until the stream ends. */
	public Thread serve(final InputStream fromApp, final OutputStream toApp) {
		Thread t = new Thread("BikeConsole") {
			public void run() {
				byte[] buf = new byte[256];
				try {
					int n;
					while ((n = fromApp.read(buf)) > 0) {
						byte[] in = new byte[n];
						System.arraycopy(buf, 0, in, 0, n);
						byte[] out = onWrite(in);
						if (out.length > 0) {
							toApp.write(out);
							toApp.flush();
						}
					}
				} catch (IOException e) {
					// the link was closed
				}
			}
		};
		t.setDaemon(true);
		mLinks.add(t);
		t.start();
		return t;
	}
}
