/*
 * Callback contract for Bluetooth availability, discovery, GATT connection changes and incoming
 * bytes.
 */
package com.cmcc.arteryPhone.device.bluetooth;

public interface IBTServiceCallback {
	void onAvailable();
	void onDiscovered();
	void onGattConnected();
	void onGattDisconnected();
	void onReadData(byte[] data);
}
