/*
 * Drives the Training tab's connect flows on Robolectric, then checks the main screen and the bike
 * controller returned by TrainingApp.bike(). Every test begins with AppHost.up() and
 * TrainingApp.start(), whose activity controller is kept in main, and ends with AppHost.down().
 * The four ways in are classic Bluetooth, a scan from the device list, a bonded low-energy device
 * and the headset jack, and all of them must reach the state that assertConnectedWithLogo checks
 * in one place. Where the app answers later, a test waits either with AppHost.run for a fixed time
 * or with AppHost.until for a condition within a time limit.
 */
package com.cynovia.spinningbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.cynovia.spinningbike.api.ADSpinningBikeController.ServiceInterface;
import com.cynovia.spinningbike.views.TunelincConnectingProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import ui.ActivityFunctionPicker;

/** Job 1: connecting the bike from the Training tab over each link, the logo and the disconnect dialog. */
@RunWith(RobolectricTestRunner.class)
public class TrainingConnectTest {
    private ActivityController<ADMainActivity> main;

    @Before
    public void up() throws Exception {
        AppHost.up();
        main = TrainingApp.start();
    }

    @After
    public void down() {
        AppHost.down();
    }

    /**
     * Checks the connected state in one place. The connected button replaces the connect button,
     * and quick start becomes usable. The logo is checked twice: the controller must report it,
     * and the logo view's drawable must have been created from that same resource id, which is
     * read through the drawable's shadow.
     */
    private void assertConnectedWithLogo() {
        ADMainActivity a = main.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_connected).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_not_connect).getVisibility());
        assertTrue(a.findViewById(R.id.buttonQuickStart).isEnabled());
        // client 01, meter c8 in logo.plist
        assertEquals(R.drawable.logo, TrainingApp.bike().getLogoResourceId());
        ImageView logo = a.findViewById(R.id.imageViewLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void classicBluetoothFromTheDeviceListThenTheDisconnectDialog() throws Exception {
        ADMainActivity a = main.get();
        assertFalse("nothing to ride before connecting", a.findViewById(R.id.buttonQuickStart).isEnabled());
        TrainingApp.connectClassic(a);
        assertEquals(ServiceInterface.ServiceInterfaceBluetooth, TrainingApp.bike().getServiceInterface());
        assertConnectedWithLogo();

        // Tapping the connected button asks before disconnecting. The confirmation sits on the
        // dialog's neutral button, so pressing that button is what ends the link.
        a.findViewById(R.id.btn_connected).performClick();
        AlertDialog disconnect = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.ok_to_disconnect), shadowOf(disconnect).getMessage().toString());
        disconnect.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The 200 ms run gives the disconnect time to land before the status, the connect button
        // and quick start are checked.
        AppHost.run(200);
        assertEquals(3, TrainingApp.bike().getSpinningBikeConnectionStatus());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_not_connect).getVisibility());
        assertFalse(a.findViewById(R.id.buttonQuickStart).isEnabled());
    }

    @Test
    public void scanFindsAnUnpairedConsoleAndPickingItReturnsItsAddress() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With an empty bonded set, the list opens showing its none-found message, so the console
        // can only appear through the scan below.
        shadowOf(adapter).setBondedDevices(Set.of());
        ShadowActivity.IntentForResult request = TrainingApp.openDeviceList(main.get());
        ADDeviceListActivity list = Robolectric.buildActivity(ADDeviceListActivity.class, request.intent).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.message_none_found).getVisibility());

        list.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_layout_new_devices).getVisibility());
        // the radio's broadcasts during the scan
        BluetoothDevice console = AppHost.device(AppHost.CONSOLE_ADDRESS);
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // The same console is reported twice. The count of 1 below shows that the list does not
        // add a device it already holds.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, console));
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, console));
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // After DISCOVERY_FINISHED, the none-found message is gone and the scan button is visible
        // again.
        AppHost.run(100);
        android.widget.ListView found = list.findViewById(R.id.new_devices);
        assertEquals("listed once", 1, found.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.message_none_found).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_scan).getVisibility());

        // Picking the first row ends the list with RESULT_OK and puts the console's address under
        // EXTRA_DEVICE_ADDRESS.
        shadowOf(found).performItemClick(0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(AppHost.CONSOLE_ADDRESS, shadowOf(list).getResultIntent().getStringExtra(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // The list was built as a separate activity, so its result is handed back to the main
        // activity by hand through receiveResult, as onActivityResult would receive it. The test
        // then waits up to 15 s for connection status 2, which the assertion message calls the
        // handshake.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue("handshake", AppHost.until(15000, () -> TrainingApp.bike().getSpinningBikeConnectionStatus() == 2));
    }

    @Test
    public void bondedLowEnergyDeviceGoesThroughTheFunctionPicker() throws Exception {
        // Only the interface differs from the classic test: ServiceInterfaceBluetooth_LE instead
        // of ServiceInterfaceBluetooth. The connected screen is checked by the same helper.
        TrainingApp.connectLe(main);
        assertEquals(ServiceInterface.ServiceInterfaceBluetooth_LE, TrainingApp.bike().getServiceInterface());
        assertConnectedWithLogo();
    }

    @Test
    public void headsetJackWaitsForTheMusicVolumeAtItsMaximum() throws Exception {
        ADMainActivity a = main.get();
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The music volume is set to half its maximum, so the jack flow has a volume to wait on
        // before it goes on.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);

        a.findViewById(R.id.btn_not_connect).performClick();
        // Opening the connect chooser and picking the jack shows an info dialog. Its connect
        // button stays disabled until a headset is reported.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect_tunelinc).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertFalse("no headset plugged in", info.findViewById(R.id.btn_do_tunelinc_connect).isEnabled());
        audio.setWiredHeadsetOn(true);
        // The plug is reported twice, through the AudioManager flag and through the
        // ACTION_HEADSET_PLUG broadcast, whose state extra of 1 means plugged in. The 100 ms run
        // lets the dialog enable its button.
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHost.run(100);
        assertTrue(info.findViewById(R.id.btn_do_tunelinc_connect).isEnabled());
        info.findViewById(R.id.btn_do_tunelinc_connect).performClick();

        // With the volume still at half, the jack connection shows the dialog asking for it, and
        // the controller is already on the wired link.
        Dialog asking = ShadowDialog.getLatestDialog();
        assertTrue(asking instanceof TunelincConnectingProgressDialog);
        assertTrue(asking.isShowing());
        assertTrue(TrainingApp.bike().isComWire());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Raising the volume to its maximum must replace that dialog with a plain spinner. The
        // check compares getClass() exactly, so only a ProgressDialog itself passes, not any
        // subclass of it.
        assertTrue("plain spinner once the volume is at its maximum", AppHost.until(5000,
                () -> ShadowDialog.getLatestDialog().getClass() == ProgressDialog.class));
        assertFalse(asking.isShowing());

        // The handshake over the jack is allowed up to 20 s. The extra 200 ms lets the spinner
        // close before the connected screen is checked.
        assertTrue("handshake over the jack", AppHost.until(20000, () -> TrainingApp.bike().getSpinningBikeConnectionStatus() == 2));
        AppHost.run(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertConnectedWithLogo();
    }
}
