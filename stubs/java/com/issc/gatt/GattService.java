/*
 * Stand-in for the ISSC BLE library's GattService (not served): wraps the platform's
 * BluetoothGattService.
 */
package com.issc.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class GattService {
	private final BluetoothGattService mImpl;

	public GattService(BluetoothGattService impl) {
		mImpl = impl;
	}

	public UUID getUuid() {
		return mImpl.getUuid();
	}

	public GattCharacteristic getCharacteristic(UUID uuid) {
		BluetoothGattCharacteristic c = mImpl.getCharacteristic(uuid);
		return c == null ? null : new GattCharacteristic(c);
	}
}
