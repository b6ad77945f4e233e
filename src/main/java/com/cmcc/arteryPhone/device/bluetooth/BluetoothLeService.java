/*
 * A bound local service that wraps a single BluetoothGatt connection. A client binds, calls
 * initialize to get the adapter, registers a callback, then connects with a device address. The
 * GATT callback reports connection changes and starts service discovery on connect. It passes
 * every read or notified characteristic value both to the callback and, as an event, to a
 * broadcast. setCharacteristicNotification enables notifications locally and on the device's
 * configuration descriptor, and unbinding closes the connection.
 */
package com.cmcc.arteryPhone.device.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Connects to the Bluetooth pulse sensor's GATT server and hands every notified packet to the
 * callback (BTDevice), broadcasting the state changes BTDevice listens for.
 */
public class BluetoothLeService extends Service {
	/**
	 * Each broadcast action is this prefix plus a short name such as ACTION_GATT_CONNECTED, so
	 * receivers must filter on the full string.
	 */
	private static final String ACTION_PREFIX = "com.cmcc.arteryPhone.device.bluetooth.";
	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private IBTServiceCallback mCallback;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// onUnbind runs once all clients have unbound, so closing here releases the GATT client
		// when the last one leaves.
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast("ACTION_GATT_CONNECTED");
				if (mCallback != null) {
					mCallback.onGattConnected();
				}
				// Discovery starts right after connecting, and its outcome arrives in
				// onServicesDiscovered. That method reports only GATT_SUCCESS; other statuses are
				// dropped silently.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcast("ACTION_GATT_DISCONNECTED");
				if (mCallback != null) {
					mCallback.onGattDisconnected();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast("ACTION_GATT_SERVICES_DISCOVERED");
				if (mCallback != null) {
					mCallback.onDiscovered();
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				dataAvailable(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			dataAvailable(characteristic);
		}
	};

	private void dataAvailable(BluetoothGattCharacteristic characteristic) {
		if (mCallback != null) {
			// onReadData receives the raw characteristic bytes before onAvailable is signalled.
			// With no callback set, only the broadcast goes out.
			mCallback.onReadData(characteristic.getValue());
			mCallback.onAvailable();
		}
		broadcast("ACTION_DATA_AVAILABLE");
	}

	private void broadcast(String action) {
		sendBroadcast(new Intent(ACTION_PREFIX + action));
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// With no Bluetooth manager or adapter, initialize returns false, and connect then refuses
		// every address.
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public void setOnCallback(IBTServiceCallback callback) {
		mCallback = callback;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// For the same address as the current GATT, the existing object reconnects instead of a
		// new one being created.
		if (mBluetoothGatt != null && address.equals(mBluetoothGatt.getDevice().getAddress())) {
			return mBluetoothGatt.connect();
		}
		// A different address closes the old GATT first, so at most one connection object is held
		// at a time.
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect is false, so this is a direct connection attempt. Its result arrives later
		// through mGattCallback.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		// True only means the attempt was started, not that the device is connected.
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public BluetoothGattService getSupportedGattService(String uuid) {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getService(UUID.fromString(uuid));
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		// Enabling locally only routes notifications inside the app. The device starts sending
		// them after its client configuration descriptor is written below.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
				UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// writeDescriptor is asynchronous. A descriptor missing on the characteristic is
			// skipped, leaving only the local setting.
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}
}
