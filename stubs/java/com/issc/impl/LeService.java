/*
 * Stand-in for the ISSC BLE library's LeService (not served): a bound service that keeps GATT links
 * to peripherals registered with addPeripheral (a device stand-in such as the bike console). Each
 * peripheral offers the ISSC transparent service; a write to TRANS_RX is handed to the peripheral
 * and its answer comes back as a TRANS_TX notification. Events reach the listeners on the
 * service's own thread, as GATT callbacks do; a characteristic write is refused while the one
 * before it has not called back yet.
 */
package com.issc.impl;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.issc.Bluebit;
import com.issc.gatt.Gatt;
import com.issc.gatt.GattCharacteristic;
import com.issc.gatt.GattDescriptor;
import com.issc.gatt.GattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Simulates BLE links in-process without a radio: only addresses registered with addPeripheral
 * connect, and discoverServices builds one ISSC transparent service per device. Events go to every
 * listener on the service's HandlerThread. A write marks its device busy; the runnable that clears
 * it is posted ahead of onCharacteristicWrite, so a listener may write again from that callback. A
 * TRANS_RX write is answered by the peripheral and posted as a TRANS_TX change.
 */
public class LeService extends Service {

	/** The device side of a link: answers the bytes written to TRANS_RX, or null for no answer. */
	public interface Peripheral {
		byte[] onWrite(byte[] data);
	}

	private static final Map<String, Peripheral> sPeripherals = new HashMap<String, Peripheral>();

	public static synchronized void addPeripheral(String address, Peripheral peripheral) {
		sPeripherals.put(address, peripheral);
	}

	public class LocalBinder extends Binder {
		public LeService getService() {
			return LeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final List<Gatt.Listener> mListeners = new CopyOnWriteArrayList<Gatt.Listener>();
	private final Map<String, BluetoothDevice> mConnected = new HashMap<String, BluetoothDevice>();
	private final Map<String, BluetoothGattService> mDiscovered = new HashMap<String, BluetoothGattService>();
	private final java.util.Set<String> mWriting = new java.util.HashSet<String>();
	private HandlerThread mThread;
	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mThread = new HandlerThread("LeService");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	@Override
	public void onDestroy() {
		mThread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void addListener(Gatt.Listener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void rmListener(Gatt.Listener listener) {
		mListeners.remove(listener);
	}

	private interface Event {
		void fire(Gatt.Listener l);
	}

	private void post(final Event event) {
		mHandler.post(new Runnable() {
			public void run() {
				for (Gatt.Listener l : mListeners) {
					event.fire(l);
				}
			}
		});
	}

	private static synchronized Peripheral peripheral(String address) {
		return sPeripherals.get(address);
	}

	public Gatt connectGatt(Context context, boolean autoConnect, BluetoothDevice device) {
		final Gatt gatt = new Gatt(device);
		if (peripheral(device.getAddress()) != null) {
			synchronized (this) {
				mConnected.put(device.getAddress(), device);
			}
			post(new Event() {
				public void fire(Gatt.Listener l) {
					l.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
				}
			});
		}
		return gatt;
	}

	public synchronized int getConnectionState(BluetoothDevice device) {
		return mConnected.containsKey(device.getAddress()) ? BluetoothProfile.STATE_CONNECTED
				: BluetoothProfile.STATE_DISCONNECTED;
	}

	public void disconnect(BluetoothDevice device) {
		final Gatt gatt = new Gatt(device);
		synchronized (this) {
			if (mConnected.remove(device.getAddress()) == null) {
				return;
			}
			mDiscovered.remove(device.getAddress());
		}
		post(new Event() {
			public void fire(Gatt.Listener l) {
				l.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
			}
		});
	}

	public boolean discoverServices(BluetoothDevice device) {
		final Gatt gatt = new Gatt(device);
		synchronized (this) {
			if (!mConnected.containsKey(device.getAddress())) {
				return false;
			}
			BluetoothGattService s = new BluetoothGattService(Bluebit.SERVICE_ISSC_PROPRIETARY,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(Bluebit.CHR_ISSC_TRANS_TX,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
			tx.addDescriptor(new BluetoothGattDescriptor(Bluebit.DES_CLIENT_CHR_CONFIG,
					BluetoothGattDescriptor.PERMISSION_WRITE));
			s.addCharacteristic(tx);
			s.addCharacteristic(new BluetoothGattCharacteristic(Bluebit.CHR_ISSC_TRANS_RX,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			mDiscovered.put(device.getAddress(), s);
		}
		post(new Event() {
			public void fire(Gatt.Listener l) {
				l.onServicesDiscovered(gatt, 0);
			}
		});
		return true;
	}

	public synchronized List<GattService> getServices(BluetoothDevice device) {
		List<GattService> list = new ArrayList<GattService>();
		BluetoothGattService s = mDiscovered.get(device.getAddress());
		if (s != null) {
			list.add(new GattService(s));
		}
		return list;
	}

	public synchronized GattService getService(BluetoothDevice device, UUID uuid) {
		BluetoothGattService s = mDiscovered.get(device.getAddress());
		return (s != null && s.getUuid().equals(uuid)) ? new GattService(s) : null;
	}

	/** The device whose discovered service holds this characteristic. */
	private synchronized BluetoothDevice owner(GattCharacteristic chr) {
		for (Map.Entry<String, BluetoothGattService> e : mDiscovered.entrySet()) {
			if (e.getValue().getCharacteristics().contains(chr.getImpl())) {
				return mConnected.get(e.getKey());
			}
		}
		return null;
	}

	/**
	 * Unlike the platform call, enable is ignored; this only reports whether the characteristic
	 * belongs to a connected device's discovered service.
	 */
	public boolean setCharacteristicNotification(GattCharacteristic chr, boolean enable) {
		return owner(chr) != null;
	}

	public boolean writeDescriptor(final GattDescriptor desc) {
		BluetoothDevice device = owner(desc.getCharacteristic());
		if (device == null) {
			return false;
		}
		final Gatt gatt = new Gatt(device);
		post(new Event() {
			public void fire(Gatt.Listener l) {
				l.onDescriptorWrite(gatt, desc, 0);
			}
		});
		return true;
	}

	public boolean readCharacteristic(final GattCharacteristic chr) {
		BluetoothDevice device = owner(chr);
		if (device == null) {
			return false;
		}
		final Gatt gatt = new Gatt(device);
		// Nothing is fetched from the peripheral: listeners get the characteristic with whatever
		// value it already holds.
		post(new Event() {
			public void fire(Gatt.Listener l) {
				l.onCharacteristicRead(gatt, chr, 0);
			}
		});
		return true;
	}

	public boolean writeCharacteristic(final GattCharacteristic chr) {
		final BluetoothDevice device = owner(chr);
		if (device == null) {
			return false;
		}
		// As on a phone, a write is refused while an earlier one still waits for its callback.
		synchronized (this) {
			if (!mWriting.add(device.getAddress())) {
				return false;
			}
		}
		final Gatt gatt = new Gatt(device);
		final byte[] written = chr.getValue().clone();
		mHandler.post(new Runnable() {
			public void run() {
				synchronized (LeService.this) {
					mWriting.remove(device.getAddress());
				}
			}
		});
		post(new Event() {
			public void fire(Gatt.Listener l) {
				l.onCharacteristicWrite(gatt, chr, 0);
			}
		});
		if (Bluebit.CHR_ISSC_TRANS_RX.equals(chr.getUuid())) {
			byte[] answer = peripheral(device.getAddress()).onWrite(written);
			if (answer != null && answer.length > 0) {
				BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(Bluebit.CHR_ISSC_TRANS_TX,
						BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
				tx.setValue(answer);
				final GattCharacteristic notified = new GattCharacteristic(tx);
				// Posted whether or not notification was enabled through the client configuration
				// descriptor, though a BLE peripheral notifies only once a client enables it.
				post(new Event() {
					public void fire(Gatt.Listener l) {
						l.onCharacteristicChanged(gatt, notified);
					}
				});
			}
		}
		return true;
	}
}
