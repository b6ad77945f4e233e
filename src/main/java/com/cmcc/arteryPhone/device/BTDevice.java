/*
 * Presents a Bluetooth LE peripheral through the DeviceBase byte-stream interface. The constructor
 * binds to BluetoothLeService, starts a ten-second LE scan that fills mLeDevices, and registers a
 * receiver for GATT broadcasts. connect() picks a scanned device and asks the service to connect
 * to it. It then enables notifications on the matching characteristic. Payloads reach onReadData
 * through the callback set in onServiceConnected and are appended to mData. Read drains mData from
 * mOffset onward, while LOCK keeps the appender and the reader from interleaving.
 */
package com.cmcc.arteryPhone.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cmcc.arteryPhone.device.bluetooth.BluetoothLeService;
import com.cmcc.arteryPhone.device.bluetooth.IBTServiceCallback;
import com.cmcc.arteryPhone.device.bluetooth.SampleGattAttributes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class BTDevice extends DeviceBase implements IBTServiceCallback {
	private final String TAG = BTDevice.class.getSimpleName();
	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";
	private final String UNKNOWN_SERVICE_STR = "Unknown service";
	private final String UNKNOWN_CHARACTERISTICS = "Unknown characteristic";
	private final String DEVICE_NAME = "SimpleBLEPeripheral";
	/**
	 * Serves twice: as the byte capacity of mData and as the payload-count limit that onReadData
	 * checks before it clears the buffer.
	 */
	private final int BT_MAX_LEN = 1024;
	private Context mContext = null;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private Handler mHandler;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothManager mBluetoothManager;
	private BluetoothGattCharacteristic mCharacteristic;
	/**
	 * Every scan report is appended without looking for an existing entry, so one peripheral can
	 * occupy several slots.
	 */
	private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();
	private String mDeviceName;
	private String mDeviceAddress;
	private boolean mConnected = false;
	/**
	 * Static, so one lock serves every instance. It guards mData, mPacketCount and mOffset between the
	 * service callback in onReadData and the caller of Read.
	 */
	public static ReentrantLock LOCK = new ReentrantLock();
	/**
	 * The buffer's position marks the end of the bytes written so far and mOffset marks how many
	 * of them Read has handed out, so unread bytes = position - mOffset.
	 */
	private ByteBuffer mData = ByteBuffer.allocateDirect(BT_MAX_LEN);
	/**
	 * Counts payloads appended since the last clear; it is not a byte count.
	 */
	private int mPacketCount = 0;
	private int mOffset = 0;
	private ServiceConnection mServiceConnection = null;
	private static BTDevice instance = null;
	/**
	 * Milliseconds, so each scan started by scanLeDevice(true) runs for 10 seconds.
	 */
	private final static long SCAN_PERIOD = 10000;

	/**
	 * The first context passed creates the shared instance; contexts passed on later calls are
	 * ignored.
	 */
	public static BTDevice getInstance(Context con) {
		if (instance == null) {
			instance = new BTDevice(con);
		}
		return instance;
	}

	public BTDevice(Context context) {
		mContext = context;
		mHandler = new Handler();
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName,
					IBinder service) {
				// The cast works only while the service hands back its in-process LocalBinder.
				mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
						.getService();
				if (!mBluetoothLeService.initialize()) {
					Log.e(TAG, "Unable to initialize Bluetooth");
				}
				// Registering this object is what routes received bytes into onReadData.
				mBluetoothLeService.setOnCallback(BTDevice.this);
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				// Binding is asynchronous, so mBluetoothLeService is null until onServiceConnected
				// runs and again after this. Open, Close, connect, disconnect and destory use it
				// without a check and must run only while it is bound.
				mBluetoothLeService = null;
			}
		};
		Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
		mContext.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		// 蓝牙管理
		mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// Scanning starts at once, so HasDevice and connect see devices only after scan results
		// have arrived.
		scanLeDevice(true);
		mContext.registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());
	}

	@Override
	public boolean HasDevice() {
		if (mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			// True only when the platform supports BLE and the scan has reported at least one
			// device.
			if (mLeDevices != null && mLeDevices.size() > 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	@Override
	public int CreateDevice() {
		if (mBluetoothAdapter != null) {
			Set<BluetoothDevice> paired = mBluetoothAdapter.getBondedDevices();
			// Counts devices bonded with the adapter, which is a separate set from the scan
			// results in mLeDevices; the method returns 0 when there is no adapter.
			return paired.size();
		}
		return 0;
	}

	@Override
	public int Open(int index) {
		// The index refers to mLeDevices, and an index outside it throws
		// IndexOutOfBoundsException. The method returns 0 whatever the connection outcome.
		mDeviceAddress = mLeDevices.get(index).getAddress();
		mBluetoothLeService.connect(mDeviceAddress);
		return 0;
	}

	@Override
	public int Close() {
		mBluetoothLeService.disconnect();
		return 0;
	}

	@Override
	public int Read(byte[] dRead, int maxBytes) {
		int ret = maxBytes;
		LOCK.lock();
		try {
			// A request for zero bytes acts as a 100 ms wait and returns 0.
			if (maxBytes == 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// Example: with position 20, mOffset 8, maxBytes 16 and dRead.length 10, available
				// is 12 and ret is min(16, 10, 12) = 10. The copy then advances mOffset to 18, and
				// the outer max(0, ...) keeps ret from going negative.
				int available = mData.position() - mOffset;
				ret = Math.max(0, Math.min(Math.min(maxBytes, dRead.length), available));
				if (ret > 0) {
					System.arraycopy(mData.array(), mOffset, dRead, 0, ret);
					mOffset += ret;
				}
				Log.e(TAG, "read() length=" + ret + "value" + dRead);
			}
		} finally {
			LOCK.unlock();
		}
		return ret;
	}

	@Override
	public String getSerialNumber() {
		// Returns this fixed string whatever device is connected.
		return "TW00B6R64";
	}

	@Override
	public boolean isOpen() {
		if (mBluetoothAdapter != null) {
			// Reports whether the adapter is switched on, not whether a GATT link exists.
			return mBluetoothAdapter.isEnabled();
		}
		return false;
	}

	@Override
	public int getQueueStatus() {
		int ret = 0;
		if (mData != null) {
			// Uses the same unread-byte count that Read uses to limit its copy.
			ret = mData.position() - mOffset;
			Log.e(TAG, "getQueueStatus length=" + ret);
		}
		return ret;
	}

	@Override
	public void destory() {
		// Besides resetting the counters, this clears the service callback so no further
		// onReadData calls arrive. It unregisters the receiver, and Android throws
		// IllegalArgumentException if that receiver is unregistered a second time.
		mPacketCount = 0;
		mOffset = 0;
		if (mCharacteristic != null) {
			mBluetoothLeService
					.setCharacteristicNotification(mCharacteristic, false);
		}
		mBluetoothLeService.setOnCallback(null);
		mBluetoothLeService.disconnect();
		mContext.unregisterReceiver(mGattUpdateReceiver);
		mData.clear();
	}

	@Override
	public boolean setConfig(int BaudRate, byte WordLength, byte StopBits,
			byte Parity, byte FlowControl) {
		// Serial settings do not apply to this link, so every argument is ignored and the result
		// is true.
		return true;
	}

	@Override
	public boolean connect() {
		//连接
		int index = 0;
		// The loop looks for the first device named DEVICE_NAME. If none matches, index stays 0
		// and the first scanned device is used; an empty list throws IndexOutOfBoundsException.
		for (int i = 0; i < mLeDevices.size(); i++) {
			if (DEVICE_NAME.equals(mLeDevices.get(i).getName())) {
				index = i;
				break;
			}
		}
		mDeviceAddress = mLeDevices.get(index).getAddress();
		mBluetoothLeService.connect(mDeviceAddress);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		//获得服务
		BluetoothGattService gattService = mBluetoothLeService
				.getSupportedGattService(SampleGattAttributes.IPTA_HEART_RATE);
		getCharacteristic(gattService);
		if (mCharacteristic != null) {
			int charaProp = mCharacteristic.getProperties();
			// Success requires the notify property. Notifications are switched on and one read is
			// requested; without notify the method reports false and nothing is enabled.
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mBluetoothLeService.setCharacteristicNotification(
						mCharacteristic, true);
				mBluetoothLeService.readCharacteristic(mCharacteristic);
				return true;
			}
		}
		return false;
	}

	@Override
	public void disconnect() {
		mPacketCount = 0;
		mOffset = 0;
		if (mCharacteristic != null) {
			mBluetoothLeService
					.setCharacteristicNotification(mCharacteristic, false);
		}
		mBluetoothLeService.disconnect();
		// Unlike Close, this also closes the service's connection and empties the buffer. The
		// broadcast receiver stays registered.
		mBluetoothLeService.close();
		mData.clear();
	}

	private void scanLeDevice(boolean enable) {
		if (enable) {
			// The posted runnable ends the scan after SCAN_PERIOD even if nothing stops it
			// earlier.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			mLeDevices.add(device);
		}
	};

	/**
	 * Walks the services for the heart-rate service UUID and stores any characteristic matching
	 * the config UUID in mCharacteristic, with the last match winning. The lists it builds are not
	 * returned.
	 */
	private void getGattServices(List<BluetoothGattService> gattService) {
		if (gattService == null)
			return;
		String uuid = null;
		ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
		for (BluetoothGattService service : gattService) {
			HashMap<String, String> currentServiceData = new HashMap<String, String>();
			uuid = service.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.IPTA_HEART_RATE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = service
						.getCharacteristics();
				ArrayList<HashMap<String, String>> charSource = new ArrayList<HashMap<String, String>>();
				for (BluetoothGattCharacteristic cha : gattCharacteristics) {
					uuid = cha.getUuid().toString();
					if (uuid
							.equals(SampleGattAttributes.IPTA_CHARACTERISTIC_CONFIG)) {
						mCharacteristic = cha;
					}
				}
			}
		}
	}

	private BluetoothGattCharacteristic getCharacteristic(BluetoothGattService gattService) {
		// With several matching characteristics the last one wins. With no match, the value
		// already in mCharacteristic is returned unchanged.
		if (gattService!=null){
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			ArrayList<HashMap<String, String>> charSource = new ArrayList<HashMap<String, String>>();
			String uuid;
			for (BluetoothGattCharacteristic cha : gattCharacteristics) {
				uuid = cha.getUuid().toString();
				if (uuid
						.equals(SampleGattAttributes.IPTA_CHARACTERISTIC_CONFIG)) {
					mCharacteristic = cha;
				}
			}
			return mCharacteristic;
		}
		return null;
	}

	@Override
	public void onGattConnected() {
	}

	@Override
	public void onGattDisconnected() {
	}

	@Override
	public void onDiscovered() {
	}

	@Override
	public void onAvailable() {
	}

	@Override
	public void onReadData(byte[] data) {
		LOCK.lock();
		try {
			if (data == null) {
				return;
			}
			// The buffer is cleared when the payload count reaches 1023 or the payload does not
			// fit. Example: at position 1020 only 4 bytes remain, so a 20-byte payload clears the
			// buffer and lands at 0, discarding any bytes Read had not yet taken.
			if (mPacketCount >= BT_MAX_LEN - 1 || data.length > mData.remaining()) {
				mData.clear();
				mPacketCount = 0;
				mOffset = 0;
			}
			Log.e(TAG, "onReadData length=" + data.length + ",value=" + data);
			// The min truncates a payload longer than the whole 1024-byte buffer instead of
			// letting put overflow.
			mData.put(data, 0, Math.min(data.length, mData.remaining()));
			mPacketCount = mPacketCount + 1;
			Log.e(TAG, "onReadData mDataLen=" + mPacketCount);
		} finally {
			LOCK.unlock();
		}
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action = " + action);
			// The receiver only keeps mConnected current; the discovered and data-available
			// actions match but do nothing.
			if ("com.cmcc.arteryPhone.device.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("com.cmcc.arteryPhone.device.bluetooth.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
			} else if ("com.cmcc.arteryPhone.device.bluetooth.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
			} else if ("com.cmcc.arteryPhone.device.bluetooth.ACTION_DATA_AVAILABLE"
					.equals(action)) {
			}
		}
	};

	/**
	 * Lists exactly the four action strings that mGattUpdateReceiver compares against, so the two
	 * must stay in step.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cmcc.arteryPhone.device.bluetooth.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.cmcc.arteryPhone.device.bluetooth.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.cmcc.arteryPhone.device.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.cmcc.arteryPhone.device.bluetooth.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
}
