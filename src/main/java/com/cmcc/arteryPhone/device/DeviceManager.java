/*
 * Selects a device backend by type code and forwards each call to it. TYPE_USB picks the USBDevice
 * singleton and TYPE_BT the BTDevice singleton. Any other code leaves mDevice null, so every
 * forwarding method then throws NullPointerException.
 */
package com.cmcc.arteryPhone.device;

import android.content.Context;

public class DeviceManager  {
	public static final int TYPE_USB = 1;
	public static final int TYPE_BT = 2;
	private DeviceBase mDevice = null;
	/**
	 * Holds the result of the last connect, so connect is retried only while it is false and
	 * disconnect forwards only when it is true.
	 */
	private boolean isConnect = false;
	public DeviceManager(Context contend,int type){
		switch(type){
		case TYPE_USB:
			mDevice = USBDevice.getInstance(contend);
			break;
		case TYPE_BT:
			mDevice = BTDevice.getInstance(contend);
			break;
		default:
			break;
		}
	}
	public boolean HasDevice() {
		return mDevice.HasDevice();
	}

	public int CreateDevice() {
		return mDevice.CreateDevice();
	}

	public int Open(int index) {
		return mDevice.Open(index);
	}

	public int Close() {
		return mDevice.Close();
	}

	public int Read(byte[] buffer, int numBytes) {
		return mDevice.Read(buffer,numBytes);
	}

	public String getSerialNumber() throws Exception {
		String serial = null;
		try{
		// Any exception from the backend is printed and null is returned in place of a serial.
		serial = mDevice.getSerialNumber();
		}catch(Exception e){
			e.printStackTrace();
		}
		return serial;
	}

	public boolean isOpen() {
		return mDevice.isOpen();
	}

	public int getQueueStatus() {
		return mDevice.getQueueStatus();
	}

	public void destory() {
		mDevice.destory();
	}

	public void setConfig(int baud, byte dataBits, byte stopBits, byte parity,
			byte flowControl) {
		// The backend's success flag is dropped.
		mDevice.setConfig(baud,dataBits,stopBits,parity,flowControl);
	}

	public void connect() {
		//连接
			if (!isConnect){
				isConnect = mDevice.connect();}
	}

	public void disconnect() {
		if (isConnect){
			mDevice.disconnect();}
		// Reset even when nothing was forwarded, so the next connect always reaches the backend.
		isConnect = false;
	}

}
