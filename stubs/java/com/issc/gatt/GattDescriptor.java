/*
 * Stand-in for the ISSC BLE library's GattDescriptor (not served): wraps the platform's
 * BluetoothGattDescriptor.
 */
package com.issc.gatt;

import android.bluetooth.BluetoothGattDescriptor;

public class GattDescriptor {
	/** getConstantBytes key for the client configuration value that enables notification. */
	public static final int ENABLE_NOTIFICATION_VALUE = 22919;

	private final BluetoothGattDescriptor mImpl;
	private final GattCharacteristic mCharacteristic;

	GattDescriptor(BluetoothGattDescriptor impl, GattCharacteristic characteristic) {
		mImpl = impl;
		mCharacteristic = characteristic;
	}

	public GattCharacteristic getCharacteristic() {
		return mCharacteristic;
	}

	public boolean setValue(byte[] value) {
		return mImpl.setValue(value);
	}

	public byte[] getValue() {
		return mImpl.getValue();
	}

	public byte[] getConstantBytes(int key) {
		return key == ENABLE_NOTIFICATION_VALUE ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
	}
}
