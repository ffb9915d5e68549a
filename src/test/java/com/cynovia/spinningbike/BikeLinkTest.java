/*
 * Exercises the bike controller end to end over classic Bluetooth, Bluetooth LE and the headset
 * jack under Robolectric. Each test connects over one link, then polls AppHost.until on what a
 * BikeRecorder listener collects: connection statuses in order, named events and the latest sport
 * data. Console readings are set through AppHost.console before a quick start, and the jack's
 * chest belt through AppHost.jack before connecting. up runs AppHost.up, then fetches the
 * controller and attaches the recorder; down tears the host down after each test.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynovia.spinningbike.api.ADBluetoothService;
import com.cynovia.spinningbike.api.ADComWireAdapter;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.ADSpinningBikeController.ServiceInterface;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChestBelt;

/** The handshake and a workout's sport data over each of the app's links to the console stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BikeLinkTest {
    /**
     * JUnit builds a new test instance per test, so the recorder's status list and events start
     * empty each time and the exact-list assertions hold.
     */
    private final BikeRecorder recorder = new BikeRecorder();
    private ADSpinningBikeController bike;

    @Before
    public void up() throws Exception {
        AppHost.up();
        bike = ADSpinningBikeController.getInstance();
        // getInstance is called in each test, and this test's recorder replaces any listener set
        // earlier.
        bike.setActionListener(recorder);
    }

    @After
    public void down() {
        AppHost.down();
    }

    /** Handshake to status 2, then a quick start at 100 flywheel rpm, 60 crank rpm and pulse 120. */
    private void handshakeAndRide() throws Exception {
        assertTrue("handshake " + recorder.connection, AppHost.until(15000, () -> recorder.lastConnection() == 2));
        // Running the host 300 ms more after status 2 lets a duplicate answer arrive, so the next
        // assertion catches a status heard twice.
        AppHost.run(300);
        assertEquals("each answer read once", java.util.List.of(1, 2), recorder.connection);
        assertEquals("01", bike.getmClientId());
        assertEquals("c8", bike.getmMeterId());
        assertEquals(26.0f, bike.getSportData().getWheel(), 0.001f);

        // The assertions below expect the 100 flywheel rpm back as 50 wheel rpm, half of it, with
        // crank rpm and pulse unchanged.
        AppHost.console.flywheelRpm = 100;
        AppHost.console.crankRpm = 60;
        AppHost.console.pulse = 120;
        bike.quickStartWithDistanceUnit(0, 2.0f);
        assertTrue("sport data", AppHost.until(10000, () -> recorder.data != null && recorder.data.getSpeed() > 0
                && recorder.data.getDistance() > 0));
        // 50 wheel rpm on a 26.0 inch wheel: 26 * 2.54 * pi * 50 * 60 / 100000 km/h
        assertEquals(6.2245f, recorder.data.getSpeed(), 0.001f);
        assertEquals(50, recorder.data.getSpeedRpm());
        assertEquals(60, recorder.data.getCrankRpm());
        assertEquals(120, recorder.data.getPulse());
        bike.stop();
        assertTrue(AppHost.until(2000, () -> recorder.events.contains("status0")));
    }

    @Test
    public void classicBluetooth() throws Exception {
        bike.connectSpinningBike(AppHost.app(), AppHost.device(AppHost.CONSOLE_ADDRESS));
        handshakeAndRide();
    }

    /** The GATT link that the device picker opens, then the bike over it. */
    private void connectLowEnergy() {
        // Fills the service's static device and context as the device picker would, before the
        // GATT link is opened on the LE service.
        ADBluetoothService.mDevice = AppHost.device(AppHost.CONSOLE_LE_ADDRESS);
        ADBluetoothService.myContext = AppHost.app();
        AppHost.leService().connectGatt(AppHost.app(), false, ADBluetoothService.mDevice);
        // The interface is switched to LE before connecting, so connectSpinningBike goes over the
        // GATT link.
        bike.setServiceInterface(ServiceInterface.ServiceInterfaceBluetooth_LE);
        bike.connectSpinningBike(AppHost.app(), ADBluetoothService.mDevice);
    }

    @Test
    public void bluetoothLowEnergy() throws Exception {
        connectLowEnergy();
        handshakeAndRide();
    }

    @Test
    public void bluetoothLowEnergyAgainAfterAClose() throws Exception {
        connectLowEnergy();
        assertTrue(AppHost.until(15000, () -> recorder.lastConnection() == 2));
        bike.closeConnection();
        // Closing must report status 3 before the same static device is connected again.
        assertTrue(AppHost.until(2000, () -> recorder.lastConnection() == 3));
        bike.connectSpinningBike(AppHost.app(), ADBluetoothService.mDevice);
        assertTrue("handshake again " + recorder.connection, AppHost.until(15000, () -> recorder.lastConnection() == 2));
        AppHost.run(300);
        assertEquals("each status and answer heard once", java.util.List.of(1, 2, 3, 1, 2), recorder.connection);
    }

    @Test
    public void bluetoothLowEnergyStartedAgainHearsEachAnswerOnce() throws Exception {
        connectLowEnergy();
        assertTrue(AppHost.until(15000, () -> recorder.lastConnection() == 2));
        // the system hands the running link service its start again
        AppHost.app().startService(new Intent("com.cynovia.spinningbike.api.ADBluetoothService"));
        // The second start runs the handshake again, so four statuses, 1, 2, 1, 2, mark it done.
        assertTrue("handshake again " + recorder.connection, AppHost.until(15000, () -> recorder.connection.size() == 4));
        // One five-byte command is broadcast to the link service; exactly one more status 2 must
        // follow, not one per start the service received.
        AppHost.app().sendBroadcast(new Intent("com.cynovia.BluetoothService.SEND")
                .putExtra("com.cynovia.BluetoothService.SEND", new byte[] {(byte) 0xF0, (byte) 0xA5, 0x01, (byte) 0xC8, 0x5E}));
        AppHost.run(1000);
        assertEquals("one answer for one command", java.util.List.of(1, 2, 1, 2, 2), recorder.connection);
    }

    @Test
    public void bluetoothLowEnergyWritesLongDataWhole() throws Exception {
        connectLowEnergy();
        assertTrue(AppHost.until(15000, () -> recorder.lastConnection() == 2));
        AppHost.run(300);
        // nine A5 commands, 45 bytes: the link writes them as 20, 20 and 5
        java.io.ByteArrayOutputStream nine = new java.io.ByteArrayOutputStream();
        // Nine copies of the same command go out in one broadcast; with the handshake's 1 and 2
        // already recorded, nine answers make eleven entries.
        for (int i = 0; i < 9; i++) nine.write(new byte[] {(byte) 0xF0, (byte) 0xA5, 0x01, (byte) 0xC8, 0x5E}, 0, 5);
        AppHost.app().sendBroadcast(new Intent("com.cynovia.BluetoothService.SEND")
                .putExtra("com.cynovia.BluetoothService.SEND", nine.toByteArray()));
        assertTrue("a B5 for each A5 " + recorder.connection, AppHost.until(5000, () -> recorder.connection.size() == 11));
    }

    @Test
    public void bluetoothLowEnergyCommandBeforeTheServicesAreFound() throws Exception {
        // the discovery's answer waits on the GATT thread until a command has been written
        java.util.concurrent.CountDownLatch discovered = new java.util.concurrent.CountDownLatch(1);
        // Reads the LE service's private Handler by reflection and parks a task on it that blocks
        // until the latch opens, so GATT callbacks queued behind it, discovery's answer included,
        // wait.
        android.os.Handler gatt = org.robolectric.util.ReflectionHelpers.getField(AppHost.leService(), "mHandler");
        gatt.post(() -> {
            try {
                discovered.await();
            } catch (InterruptedException e) {
            }
        });
        connectLowEnergy();
        // Status 1 arrives while discovery is held; the extra 500 ms lets the handshake command go
        // out before any service is known.
        assertTrue(AppHost.until(5000, () -> recorder.lastConnection() == 1));
        AppHost.run(500);
        // Releasing the latch lets discovery finish; the handshake must still reach status 2.
        discovered.countDown();
        assertTrue("handshake " + recorder.connection, AppHost.until(15000, () -> recorder.lastConnection() == 2));
    }

    @Test
    public void headsetJack() throws Exception {
        bike.setServiceInterface(ServiceInterface.ServiceInterfaceComWire);
        bike.setComWireAdapter(new ADComWireAdapter(AppHost.app(), true));
        // The jack link takes no Bluetooth device, hence the null.
        bike.connectSpinningBike(AppHost.app(), null);
        handshakeAndRide();
    }

    @Test
    public void chestBeltOnTheJackGivesThePulse() throws Exception {
        ChestBelt belt = new ChestBelt();
        belt.beatsPerMinute = 90;
        // The belt is placed on the jack before connecting, so it is there when the plug broadcast
        // arrives.
        AppHost.jack = belt;
        bike.setHeartRateSensorType(1);
        bike.connectSpinningBike(AppHost.app(), AppHost.device(AppHost.CONSOLE_ADDRESS));
        // A plug broadcast with state 1 must have raised hrtrue by the time the handshake reaches
        // status 2.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(AppHost.until(15000, () -> recorder.lastConnection() == 2));
        assertTrue("belt on", recorder.events.contains("hrtrue"));
        AppHost.console.pulse = 150; // the console's own pulse is not read with the belt
        bike.quickStartWithDistanceUnit(0, 1f);
        // The pulse may differ from the belt's 90 by at most one beat per minute; the console's
        // 150 must not show.
        assertTrue("belt pulse " + recorder.data, AppHost.until(10000, () -> recorder.data != null
                && Math.abs(recorder.data.getPulse() - 90) <= 1));
        // Unplugging, state 0, must report hrfalse within two seconds.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue("belt off", AppHost.until(2000, () -> recorder.events.contains("hrfalse")));
    }
}
