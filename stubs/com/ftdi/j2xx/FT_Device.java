/*
 * Stand-in for com.ftdi.j2xx.FT_Device of FTDI's D2xx USB driver for Android (d2xx.jar, not on Maven
 * Central): an open handle on the pulse sensor. From the moment it is opened it receives the bytes of
 * the sample file at 250 a second, starting again at the file's start when it reaches the end. Time
 * is the system's uptime clock (android.os.SystemClock), so on a device the stream runs in real
 * time and under Robolectric's paused looper it follows the clock the test advances. Like a real
 * chip the handle has a receive buffer of finite size: bytes that arrive while it is full are lost.
 * read hands out what has arrived and not been read yet; line settings are accepted and have no
 * effect on the stream.
 */
package com.ftdi.j2xx;

import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FT_Device {
	private static final int SAMPLE_RATE = 250;
	/** size of the receive buffer in bytes (about 65 s of samples) */
	static final int RX_BUFFER_SIZE = 16384;

	private final byte[] samples;
	private final String serial;
	private final long openedAt;
	/** bytes of the stream that arrived since open, kept or lost */
	private long arrived = 0;
	/** the receive buffer: rxCount bytes from rxStart on, wrapping */
	private final byte[] rx = new byte[RX_BUFFER_SIZE];
	private int rxStart = 0;
	private int rxCount = 0;
	private boolean open = true;

	private FT_Device(byte[] samples, String serial) {
		this.samples = samples;
		this.serial = serial;
		this.openedAt = SystemClock.uptimeMillis();
	}

	static FT_Device open(String samplesPath, String serial) {
		if (samplesPath == null) {
			return null;
		}
		byte[] data;
		try {
			data = Files.readAllBytes(new File(samplesPath).toPath());
		} catch (IOException e) {
			return null;
		}
		if (data.length == 0) {
			return null;
		}
		return new FT_Device(data, serial);
	}

	/** Moves the bytes that arrived by now into the receive buffer, as far as it has room. */
	private void receive() {
		long due = Math.max(0, SystemClock.uptimeMillis() - openedAt) * SAMPLE_RATE / 1000L;
		if (due <= arrived) {
			return;
		}
		int keep = (int) Math.min(due - arrived, RX_BUFFER_SIZE - rxCount);
		for (int i = 0; i < keep; i++) {
			rx[(rxStart + rxCount + i) % RX_BUFFER_SIZE] = samples[(int) ((arrived + i) % samples.length)];
		}
		rxCount += keep;
		arrived = due;
	}

	/** Bytes that arrived since open and were not read yet; 0 once closed. */
	public synchronized int getQueueStatus() {
		if (!open) {
			return 0;
		}
		receive();
		return rxCount;
	}

	/**
	 * Copies up to length of the waiting bytes into data, without waiting for more, and returns how
	 * many were copied (0 when none wait); -1 when the device is closed.
	 */
	public synchronized int read(byte[] data, int length) {
		if (!open) {
			return -1;
		}
		receive();
		int n = Math.max(0, Math.min(Math.min(length, data.length), rxCount));
		for (int i = 0; i < n; i++) {
			data[i] = rx[(rxStart + i) % RX_BUFFER_SIZE];
		}
		rxStart = (rxStart + n) % RX_BUFFER_SIZE;
		rxCount -= n;
		return n;
	}

	/** The sensor takes no commands: written bytes are accepted and dropped. */
	public synchronized int write(byte[] data, int length) {
		if (!open) {
			return -1;
		}
		return Math.min(length, data.length);
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized void close() {
		open = false;
	}

	/** The EEPROM contents; null when the device is closed. */
	public synchronized FT_EEPROM eepromRead() {
		if (!open) {
			return null;
		}
		FT_EEPROM eeprom = new FT_EEPROM();
		eeprom.SerialNumber = serial;
		return eeprom;
	}

	public synchronized boolean setBitMode(byte mask, byte bitMode) {
		return open;
	}

	public synchronized boolean setBaudRate(int baudRate) {
		return open && baudRate > 0;
	}

	public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
		return open;
	}

	public synchronized boolean setFlowControl(short flowControl, byte xon, byte xoff) {
		return open;
	}
}
