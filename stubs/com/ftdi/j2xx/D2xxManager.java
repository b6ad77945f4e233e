/*
 * Stand-in for com.ftdi.j2xx.D2xxManager, FTDI's D2xx USB driver for Android (d2xx.jar, not on Maven
 * Central). A plain device stand-in: only the members USBDevice calls. One device is attached while
 * the Java system property "d2xx.samples" names a file of raw samples (one unsigned byte each, 250
 * a second); without it no device is attached.
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.io.IOException;

public class D2xxManager {

	/** Failure of the driver; checked, because USBDevice catches it around getInstance. */
	public static class D2xxException extends IOException {
		public D2xxException(String message) {
			super(message);
		}
	}

	public static final byte FT_DATA_BITS_7 = 7;
	public static final byte FT_DATA_BITS_8 = 8;
	public static final byte FT_STOP_BITS_1 = 0;
	public static final byte FT_STOP_BITS_2 = 2;
	public static final byte FT_PARITY_NONE = 0;
	public static final byte FT_PARITY_ODD = 1;
	public static final byte FT_PARITY_EVEN = 2;
	public static final byte FT_PARITY_MARK = 3;
	public static final byte FT_PARITY_SPACE = 4;
	public static final byte FT_BITMODE_RESET = 0;
	public static final short FT_FLOW_NONE = 0;
	public static final short FT_FLOW_RTS_CTS = 256;
	public static final short FT_FLOW_DTR_DSR = 512;
	public static final short FT_FLOW_XON_XOFF = 1024;

	static final String PROP_SAMPLES = "d2xx.samples";
	static final String PROP_SERIAL = "d2xx.serial";

	private static D2xxManager instance = null;

	private D2xxManager() {
	}

	public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
		if (instance == null) {
			instance = new D2xxManager();
		}
		return instance;
	}

	/** Number of attached devices: 1 while d2xx.samples is set, else 0. */
	public int createDeviceInfoList(Context context) {
		return System.getProperty(PROP_SAMPLES) != null ? 1 : 0;
	}

	/**
	 * Opens the device at index; its stream starts now. Returns null when the open fails (no device
	 * at that index, no sample file, or it cannot be read or is empty).
	 */
	public synchronized FT_Device openByIndex(Context context, int index) {
		int count = createDeviceInfoList(context);
		if (index < 0 || index >= count) {
			return null;
		}
		return FT_Device.open(System.getProperty(PROP_SAMPLES), System.getProperty(PROP_SERIAL));
	}
}
