/*
 * Stand-in for the ISSC BLE library's ReliableBurstData (not served): the plain transparent link
 * has no burst-transmit characteristic, so writes go in chunks of the ATT payload size.
 */
package com.issc.reliableburst;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class ReliableBurstData {
	/** The characteristic of the burst-transmit (air patch) control. */
	public static final UUID AIR_PATCH = UUID.fromString("49535343-aca3-481c-91ec-d85e28a60318");

	public interface ReliableBurstDataListener {
		void onSendDataWithCharacteristic(ReliableBurstData reliableBurstData,
				BluetoothGattCharacteristic transparentDataWriteChar);
	}

	private ReliableBurstDataListener mListener;

	public void setListener(ReliableBurstDataListener listener) {
		mListener = listener;
	}

	public int transmitSize() {
		return 20;
	}

	public boolean isReliableBurstTransmit(BluetoothGattCharacteristic characteristic) {
		return characteristic != null && AIR_PATCH.equals(characteristic.getUuid());
	}

	public boolean isBusy() {
		return false;
	}
}
