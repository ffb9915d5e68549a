/*
 * Stand-in for the ISSC BLE library's GattCharacteristic (not served): wraps the platform's
 * BluetoothGattCharacteristic.
 */
package com.issc.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * Forwards calls to the wrapped platform characteristic; getDescriptor builds a new wrapper each
 * call.
 */
public class GattCharacteristic {
	private final BluetoothGattCharacteristic mImpl;

	public GattCharacteristic(BluetoothGattCharacteristic impl) {
		mImpl = impl;
	}

	public Object getImpl() {
		return mImpl;
	}

	public UUID getUuid() {
		return mImpl.getUuid();
	}

	public byte[] getValue() {
		return mImpl.getValue();
	}

	public boolean setValue(byte[] value) {
		return mImpl.setValue(value);
	}

	public void setWriteType(int writeType) {
		mImpl.setWriteType(writeType);
	}

	public GattDescriptor getDescriptor(UUID uuid) {
		BluetoothGattDescriptor d = mImpl.getDescriptor(uuid);
		return d == null ? null : new GattDescriptor(d, this);
	}
}
