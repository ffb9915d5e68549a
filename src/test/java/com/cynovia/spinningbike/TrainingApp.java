/*
 * Helpers for what a user does on the Training tab. start builds ADMainActivity. follow and
 * awaitNext handle the screens that one screen starts. openDeviceList and pick drive the connect
 * chooser and the device list. key, page and done drive the setting keypads. connectClassic and
 * connectLe each run a full connection and wait until the controller's connection status is 2,
 * then run 200 ms more. connectLe also pauses and stops the main activity while the other screens
 * run, then restarts it with the Intent the function picker sent back.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.spinningbike.api.ADSpinningBikeController;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import ui.ActivityFunctionPicker;

/** What a user does on the Training tab, from the app's start. */
final class TrainingApp {
    private TrainingApp() {}

    static ActivityController<ADMainActivity> start() {
        return Robolectric.buildActivity(ADMainActivity.class).setup();
    }

    static ADSpinningBikeController bike() {
        return ADSpinningBikeController.getInstance();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen that this one started, opened as Android would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Consumes the next started Intent, so calling this twice follows two different starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Connect → Bluetooth in the chooser: the device list opened for a result. */
    static ShadowActivity.IntentForResult openDeviceList(ADMainActivity main) {
        main.findViewById(R.id.btn_not_connect).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.btn_connect_bluetooth).performClick();
        // A start for result is recorded in both queues; the assert below consumes the plain
        // entry, so later getNextStartedActivity calls do not see it.
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ADDeviceListActivity.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(list.intent, shadowOf(main).getNextStartedActivity());
        return list;
    }

    /** Picks the device with this address in the device list. */
    static void pick(ADDeviceListActivity list, String address) {
        ListView paired = list.findViewById(R.id.paired_devices);
        for (int i = 0; i < paired.getAdapter().getCount(); i++) {
            // Matches by device address; if no row matches, the AssertionError names the address.
            if (((BluetoothDevice) paired.getAdapter().getItem(i)).getAddress().equals(address)) {
                shadowOf(paired).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(address + " not listed");
    }

    /** The console is paired with the phone. */
    static void bonded() {
        // Marks every device in the adapter's bonded set as BOND_BONDED.
        for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        }
    }

    /** Taps a keypad key (its tag) on a setting screen. */
    static void key(Activity a, String tag) {
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /** Swipes the keypad's page scroller to a page, as a finger lifted there would. */
    static void page(Activity a, int page) {
        // Runs pending main-thread work first, so the scroller has been laid out and its measured
        // width is known.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ADHorizontalPageScrollView pages = a.findViewById(R.id.horizontalScrollView1);
        // Scrolls to the page's left edge: page 2 of a 360 px wide scroller goes to x 720.
        pages.scrollTo(page * pages.getMeasuredWidth(), 0);
        // A finger-up event lets the scroller's own touch handling settle on the page, which
        // getCurrentPage must then report.
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(page, pages.getCurrentPage());
    }

    /** Taps the Done key of a setting screen. */
    static void done(Activity a) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Clicks the first view whose text matches the Done string; it throws if none is found.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.done), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Runs until the screen has started its next one. */
    static void awaitNext(Activity a) throws Exception {
        // The failure message includes the bike status, to show how far the connection got.
        assertTrue("next screen from " + a.getClass().getSimpleName() + ", bike status " + bike().getSpinningBikeStatus(),
                AppHost.until(20000, () -> shadowOf(a).peekNextStartedActivity() != null));
    }

    /** Connects the console's BLE side the way a user does: device list, function picker, back to the main screen. */
    static BluetoothDevice connectLe(ActivityController<ADMainActivity> main) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice le = AppHost.device(AppHost.CONSOLE_LE_ADDRESS);
        shadowOf(le).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(le).setBondState(BluetoothDevice.BOND_BONDED);
        // The new bonded set holds the first device already bonded plus the LE console, so at
        // least one bonded device must exist beforehand.
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getBondedDevices().iterator().next(), le));

        ShadowActivity.IntentForResult request = TrainingApp.openDeviceList(main.get());
        // Pauses and stops main, as when another screen covers it.
        main.pause().stop();
        ADDeviceListActivity list = Robolectric.buildActivity(ADDeviceListActivity.class, request.intent).setup().get();
        TrainingApp.pick(list, AppHost.CONSOLE_LE_ADDRESS);
        Intent toPicker = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityFunctionPicker.class.getName(), toPicker.getComponent().getClassName());
        // The device list starts the function picker with FORWARD_RESULT set and finishes itself.
        assertTrue((toPicker.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(list.isFinishing());

        ActivityFunctionPicker picker = Robolectric.buildActivity(ActivityFunctionPicker.class, toPicker).setup().get();
        // The picker finishes once the GATT link is open; the LE service then reports the device
        // as connected.
        assertTrue("GATT link opened", AppHost.until(5000, () -> picker.isFinishing()));
        assertEquals(BluetoothProfile.STATE_CONNECTED, AppHost.leService().getConnectionState(le));
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(ADMainActivity.class.getName(), back.getComponent().getClassName());

        // Delivers the picker's Intent to the existing main activity, then restarts and resumes
        // it.
        main.newIntent(back).restart().resume();
        assertTrue("handshake over BLE", AppHost.until(30000, () -> bike().getSpinningBikeConnectionStatus() == 2));
        AppHost.run(200);
        return le;
    }

    /** Connects the console over classic Bluetooth the way a user does, until the handshake is done. */
    static void connectClassic(ADMainActivity main) throws Exception {
        bonded();
        ShadowActivity.IntentForResult request = openDeviceList(main);
        ADDeviceListActivity list = Robolectric.buildActivity(ADDeviceListActivity.class, request.intent).setup().get();
        pick(list, AppHost.CONSOLE_ADDRESS);
        // The list returns RESULT_OK, and this code and its result Intent are handed back to main
        // as Android would.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue("handshake", AppHost.until(30000, () -> bike().getSpinningBikeConnectionStatus() == 2));
        AppHost.run(200);
    }
}
