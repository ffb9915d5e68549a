/*
 * Drives the bike controller over its com-wire link by broadcasting raw byte chunks to the app,
 * the way a link delivers them. Results are checked through the controller's getters and a
 * BikeRecorder. Setup sets the listener, service interface and adapter before connectSpinningBike,
 * then waits for connection status 1, so each test starts from a connected controller. The chest
 * belt is set to 0 bpm for every test here.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cynovia.spinningbike.api.ADComWireAdapter;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADSpinningBikeController.ServiceInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChestBelt;

/** How the controller reads the console's frames, fed in pieces as a link delivers them. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    private final BikeRecorder recorder = new BikeRecorder();
    private ADSpinningBikeController bike;

    @Before
    public void up() throws Exception {
        AppHost.up();
        ChestBelt silent = new ChestBelt();
        silent.beatsPerMinute = 0;
        AppHost.jack = silent;
        bike = ADSpinningBikeController.getInstance();
        bike.setActionListener(recorder);
        bike.setServiceInterface(ServiceInterface.ServiceInterfaceComWire);
        bike.setComWireAdapter(new ADComWireAdapter(AppHost.app(), true));
        bike.connectSpinningBike(AppHost.app(), null);
        assertTrue(AppHost.until(5000, () -> recorder.lastConnection() == 1));
    }

    @After
    public void down() {
        AppHost.down();
    }

    /**
     * Appends the low byte of the sum of all bytes as the checksum; for F0 B0 01 C8 the sum is
     * 617, and 617 mod 256 = 105 = 0x69.
     */
    private static byte[] frame(int... b) {
        byte[] f = new byte[b.length + 1];
        int sum = 0;
        for (int i = 0; i < b.length; i++) {
            f[i] = (byte) b[i];
            sum += b[i];
        }
        f[b.length] = (byte) sum;
        return f;
    }

    private static byte[] join(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] part(byte[] b, int from, int to) {
        return java.util.Arrays.copyOfRange(b, from, to);
    }

    /**
     * Sends one chunk as the app's RECEIVE broadcast, limited to the app's package, then runs the
     * host for 50 ms so the chunk is handled before the next call or assertion.
     */
    private void receive(byte[] bytes) throws Exception {
        Intent intent = new Intent("com.cynovia.BluetoothService.RECEIVE");
        intent.setPackage(AppHost.app().getPackageName());
        intent.putExtra("com.cynovia.BluetoothService.RECEIVE", bytes);
        AppHost.app().sendBroadcast(intent);
        AppHost.run(50);
    }

    @Test
    public void checksumsAndFramesSplitAfterOtherBytes() throws Exception {
        byte[] b0 = frame(0xF0, 0xB0, 0x01, 0xC8);
        assertArrayEquals(new byte[] {(byte) 0xF0, (byte) 0xB0, 0x01, (byte) 0xC8, (byte) 0x69}, b0);
        assertTrue(ADSpinningBikeController.compareChecksum(b0));
        // A bumped checksum byte must fail the check; it is put back before the frame is fed in.
        b0[4]++;
        assertFalse(ADSpinningBikeController.compareChecksum(b0));
        b0[4]--;

        // A stray leading byte, and a frame cut after its second byte, must still yield the meter
        // id.
        receive(join(new byte[] {0x12}, part(b0, 0, 2)));
        receive(part(b0, 2, 5));
        assertEquals("c8", bike.getmMeterId());

        byte[] badWheel = frame(0xF0, 0xB1, 0x01, 0xC8, 0x02, 0x50);
        // With a wrong checksum the frame is dropped, so the wheel value stays at 0.
        badWheel[6]++;
        receive(badWheel);
        assertEquals(0f, bike.getSportData().getWheel(), 0f);

        byte[] wheel = frame(0xF0, 0xB1, 0x01, 0xC8, 0x02, 0x3C);
        byte[] pulseOn = frame(0xF0, 0xB5, 0x01, 0xC8, 0x01);
        // Two junk bytes, a whole frame and the first three bytes of the next frame arrive
        // together; the other three bytes of that six-byte frame come in the next chunk.
        receive(join(new byte[] {0x34, 0x56}, wheel, part(pulseOn, 0, 3)));
        receive(part(pulseOn, 3, 6));
        assertEquals(26.0f, bike.getSportData().getWheel(), 0.001f);
        assertTrue("handshake done " + recorder.connection, AppHost.until(2000, () -> recorder.lastConnection() == 2));
        assertTrue(recorder.events.contains("logo"));
    }

    @Test
    public void anotherMeterThanC8IsRefused() throws Exception {
        receive(frame(0xF0, 0xB0, 0x01, 0x10));
        // A meter id other than C8 ends at connection status 5, and a later quick start leaves the
        // bike status at 0.
        assertTrue(AppHost.until(2000, () -> recorder.lastConnection() == 5));
        assertEquals("10", bike.getmMeterId());
        bike.quickStartWithDistanceUnit(0, 1f);
        assertEquals(0, bike.getSpinningBikeStatus());
    }
}
