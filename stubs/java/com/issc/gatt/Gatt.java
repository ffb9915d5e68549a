/*
 * Stand-in for the ISSC BLE library's Gatt (not served): one GATT link to a device, and the
 * listener that LeService calls with its events.
 */
package com.issc.gatt;

import android.bluetooth.BluetoothDevice;

public class Gatt {
	private final BluetoothDevice mDevice;

	public Gatt(BluetoothDevice device) {
		mDevice = device;
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	public interface Listener {
		void onConnectionStateChange(Gatt gatt, int status, int newState);
		void onServicesDiscovered(Gatt gatt, int status);
		void onCharacteristicRead(Gatt gatt, GattCharacteristic ch, int status);
		void onCharacteristicChanged(Gatt gatt, GattCharacteristic ch);
		void onCharacteristicWrite(Gatt gatt, GattCharacteristic ch, int status);
		void onDescriptorWrite(Gatt gatt, GattDescriptor desc, int status);
	}

	/** A Listener that ignores every event; subclasses override what they need. */
	public static class ListenerHelper implements Listener {
		private final String mTag;

		public ListenerHelper(String tag) {
			mTag = tag;
		}

		public String getTag() {
			return mTag;
		}

		public void onConnectionStateChange(Gatt gatt, int status, int newState) {}
		public void onServicesDiscovered(Gatt gatt, int status) {}
		public void onCharacteristicRead(Gatt gatt, GattCharacteristic ch, int status) {}
		public void onCharacteristicChanged(Gatt gatt, GattCharacteristic ch) {}
		public void onCharacteristicWrite(Gatt gatt, GattCharacteristic ch, int status) {}
		public void onDescriptorWrite(Gatt gatt, GattDescriptor desc, int status) {}
	}
}
