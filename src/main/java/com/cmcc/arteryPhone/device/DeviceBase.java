/*
 * Declares the calls each device backend answers: detection, open and close, byte reads, queue
 * size, serial settings, connect and disconnect. DeviceManager drives a USB or Bluetooth backend
 * through this one type.
 */
package com.cmcc.arteryPhone.device;

public abstract class DeviceBase {
	/**
	 * Used by USBDevice.checkDevice to describe whether a port is closed, open but unconfigured,
	 * or configured.
	 */
	enum DeviceStatus {
		DEV_NOT_CONNECT, DEV_NOT_CONFIG, DEV_CONFIG
	};

	private int curIndex = 0;

	public abstract boolean HasDevice();

	public abstract int CreateDevice();

	public abstract int Open(int index);

	public abstract int Close();

	public abstract int Read(byte[] buffer, int numBytes);

	public abstract String getSerialNumber();

	public abstract boolean isOpen();

	public abstract int getQueueStatus();

	public abstract void destory();

	public abstract boolean setConfig(int baud, byte databit, byte stopbit,
			byte parity, byte flowcontrol);

	public abstract boolean connect();

	public abstract void disconnect();
}
