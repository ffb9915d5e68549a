/*
 * Gives each Robolectric test a fresh app process. up() clears the server's member records and the
 * app's singletons, builds a BikeConsole reached both through a JackModem on the audio shadows and
 * as an LE peripheral, bonds the classic console address and binds LeService. Robolectric only
 * records which services were started and stopped, so runServices() plays those records onto
 * ServiceControllers kept in one map, and until() alternates that with idling the main looper.
 * down() closes the bike link and joins its reader threads so that nothing from one test runs into
 * the next. Call up() before building any activity and down() after each test.
 */
package com.cynovia.spinningbike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.cynovia.spinningbike.adapi.ADDeleteWorkout;
import com.cynovia.spinningbike.adapi.ADPullWorkoutFromIConsole;
import com.cynovia.spinningbike.adapi.ADPushWorkoutToIConsole;
import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.issc.impl.LeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.BikeConsole;
import standin.JackDevice;
import standin.JackModem;
import standin.StandInServer;

/**
 * The host around the app under Robolectric: the stand-in servers and devices, and the part of
 * Android that Robolectric only records (services that the app starts, binds and stops).
 */
public final class AppHost {
    /**
     * The classic console address, bonded in up(); the LE peripheral is registered under the
     * second address.
     */
    public static final String CONSOLE_ADDRESS = "00:11:22:33:44:55";
    public static final String CONSOLE_LE_ADDRESS = "00:11:22:33:44:66";

    /**
     * Replaced in each up(); tests set its fields, such as the flywheel speed, to drive what the
     * bike reports.
     */
    public static BikeConsole console;
    /**
     * volatile, so the modem set by up() is seen by whatever thread the audio callbacks run on.
     */
    public static volatile JackDevice jack;
    private static StandInServer server;
    /**
     * One controller per service class. LeService's entry stays for the whole test, and the others
     * are removed when the app stops them.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Increased before each startCommand, so the first start gets 1. up() does not reset it, so
     * ids keep rising across tests.
     */
    private static int startId = 0;

    private AppHost() {}

    /**
     * The server is made once and reused by every test; up() only clears its records.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(80);
        }
        return server;
    }

    /** A new process with the devices in reach: call before the app's first activity. */
    public static void up() throws Exception {
        server().memberPhones.clear();
        server.members.accounts.clear();
        server.members.signIns.clear();
        server.members.loginKeys.clear();
        // Each singleton is set back to null so that its next use builds a new one, as in a new
        // process. The field names have to match the app's own.
        ReflectionHelpers.setStaticField(ADSpinningBikeController.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ADSettings.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ADSession.class, "SHARED_SESSION_INSTANCE", null);
        ReflectionHelpers.setStaticField(ADPullWorkoutFromIConsole.class, "SHARED_INSTANCE", null);
        ReflectionHelpers.setStaticField(ADDeleteWorkout.class, "SHARED_INSTANCE", null);
        // The helper is a nested class, so it is looked up by its binary name.
        ReflectionHelpers.setStaticField(Class.forName("ui.ADDatabaseAdapter$DatabaseHelper"), "helper", null);
        ReflectionHelpers.setStaticField(ADSQLiteOpenHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ADPushWorkoutToIConsole.class, "SHARED_INSTANCE", null);
        ADApplication.clearRouteModeStatus();
        // The controller's interface is set back to Bluetooth in case a test changed it.
        ReflectionHelpers.setStaticField(ADSpinningBikeController.class, "mServiceInterface",
                ADSpinningBikeController.ServiceInterface.ServiceInterfaceBluetooth);
        // Controllers left from an earlier test are forgotten here.
        services.clear();
        // the services that ADApplication stopped at process start were not running
        while (shadowOf(app()).getNextStoppedService() != null) {
        }
        console = new BikeConsole();
        jack = new JackModem(console);
        LeService.addPeripheral(CONSOLE_LE_ADDRESS, console);
        // Audio the app plays goes into the jack modem and the app's recordings are read from it,
        // so the headset-jack link talks to the console.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> jack.onAudioOut(pcm));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                return jack.read(a, offset, size);
            }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Only the classic address is bonded; the LE address is reached through
        // LeService.addPeripheral.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(CONSOLE_ADDRESS)));
        // LeService is created with the process, so every bind to it is answered
        ServiceController<LeService> le = Robolectric.buildService(LeService.class).create();
        services.put(LeService.class, le);
        // Every bind to LeService is answered with this one binder, so all activities share the
        // same service instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), LeService.class), le.get().onBind(null));
    }

    public static LeService leService() {
        return (LeService) services.get(LeService.class).get();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Creates and starts each service that the app asked for, and destroys those it stopped. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        // Each recorded start is run once. The first start of a class creates its controller, and
        // later starts reuse it.
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<? extends Service> cls = serviceClass(intent);
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null) {
                c = Robolectric.buildService(cls, intent).create();
                services.put(cls, c);
            }
            // withIntent gives the service this start's intent before startCommand runs.
            c.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            Class<? extends Service> cls = serviceClass(intent);
            // LeService is never destroyed here, because binds keep using the instance made in
            // up().
            if (cls != LeService.class && services.containsKey(cls)) {
                services.remove(cls).destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        // Explicit intents name the class; implicit ones are resolved through the package manager.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            name = info.serviceInfo.name;
        }
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // An unknown service class is a setup error, so it is reported unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the services until done() holds or the time is up; returns done(). */
    public static boolean until(long millis, Callable<Boolean> done) throws Exception {
        // Wall-clock time bounds the wait, since background threads such as the bike link run in
        // real time.
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            // Services run before the looper idles, so work they post to the main thread is
            // handled in the same pass.
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            // The deadline is checked after done, so millis 0 (as in run(0)) makes exactly one
            // pass.
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // The sleep gives background threads time to advance between passes.
            Thread.sleep(10);
        }
    }

    /** Lets the app run for a while. */
    public static void run(long millis) throws Exception {
        // A condition that never holds keeps the loop going for the whole time.
        until(millis, () -> false);
    }

    /** Ends the bike link and its timers, as leaving the process would. */
    public static void down() {
        // The link service's controller is read before closing, because runServices below may
        // remove it once the app stops that service.
        ServiceController<? extends Service> link = services.get(com.cynovia.spinningbike.api.ADBluetoothService.class);
        Thread rfcomm = link == null ? null : ReflectionHelpers.getField(link.get(), "mConnectThread");
        // Only a connection with a status other than 0 is closed.
        if (ADSpinningBikeController.getInstance().getSpinningBikeConnectionStatus() != 0) {
            ADSpinningBikeController.getInstance().closeConnectionWithoutNotification();
        }
        // the chest belt's reader thread ends with the process
        Thread reader = ReflectionHelpers.getField(ADSpinningBikeController.getInstance(), "mHeartRateReader");
        if (reader != null) {
            reader.interrupt();
        }
        // Plays the starts and stops that closing the link caused.
        runServices();
        // and so does the RFCOMM reader: what it still holds is heard now, not by the next test's app
        if (rfcomm != null) {
            ReflectionHelpers.callInstanceMethod(rfcomm, "stopAll");
            try {
                ((ShadowBluetoothSocket) Shadow.extract(ReflectionHelpers.getField(rfcomm, "mSocket")))
                        .getInputStreamFeeder().close();
                // The join is capped at two seconds, so a reader that does not end cannot hold the
                // test run.
                rfcomm.join(2000);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
