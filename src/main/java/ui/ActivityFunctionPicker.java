package ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.cynovia.spinningbike.ADMainActivity;
import com.issc.gatt.Gatt;
import com.issc.impl.LeService;

/**
 * Opens the GATT link on LeService to the bonded BLE device that ADDeviceListActivity picked
 * ("the_device_been_choosen"). Once the link is up and its services are discovered (so that
 * ADBluetoothService finds them before the bike's first command), it hands the device back to the
 * main screen with ABC = 0xD974, where the Training tab connects the bike to
 * ADBluetoothService.mDevice.
 */
public class ActivityFunctionPicker extends Activity {

	private BluetoothDevice mDevice = null;
	private LeService mService = null;
	private boolean mHandedBack = false;

	private final Gatt.Listener mListener = new Gatt.ListenerHelper("ActivityFunctionPicker") {
		@Override
		public void onConnectionStateChange(Gatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED
					&& mDevice.getAddress().equals(gatt.getDevice().getAddress())) {
				mService.discoverServices(mDevice);
			}
		}

		@Override
		public void onServicesDiscovered(Gatt gatt, int status) {
			if (mDevice.getAddress().equals(gatt.getDevice().getAddress())) {
				runOnUiThread(new Runnable() {
					public void run() {
						handBack();
					}
				});
			}
		}
	};

	private final ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((LeService.LocalBinder) service).getService();
			mService.addListener(mListener);
			if (mService.getConnectionState(mDevice) == BluetoothProfile.STATE_CONNECTED)
				handBack();
			else
				mService.connectGatt(ActivityFunctionPicker.this, false, mDevice);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDevice = getIntent().getParcelableExtra("the_device_been_choosen");
		bindService(new Intent(this, LeService.class), mConn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (mService != null)
			mService.rmListener(mListener);
		unbindService(mConn);
		super.onDestroy();
	}

	private void handBack() {
		if (mHandedBack)
			return;
		mHandedBack = true;
		Intent intent = new Intent(this, ADMainActivity.class);
		intent.putExtra("ABC", 0xD974);
		startActivity(intent);
		finish();
	}
}
