/*
 * Stand-in for com.ftdi.j2xx.FT_Device of FTDI's D2xx USB driver for Android (d2xx.jar, not on Maven
 * Central): an open handle on the pulse sensor. From the moment it is opened it receives the bytes of
 * the sample file at 250 a second in real time, starting again at the file's start when it reaches
 * the end. read hands out what has arrived and not been read yet; line settings are accepted and
 * have no effect on the stream.
 */
package com.ftdi.j2xx;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FT_Device {
	private static final int SAMPLE_RATE = 250;

	private final byte[] samples;
	private final String serial;
	private final long openedAt;
	/** bytes handed out by read since open */
	private long consumed = 0;
	private boolean open = true;

	private FT_Device(byte[] samples, String serial) {
		this.samples = samples;
		this.serial = serial;
		this.openedAt = System.nanoTime();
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

	/** Bytes that arrived since open and were not read yet; 0 once closed. */
	public synchronized int getQueueStatus() {
		if (!open) {
			return 0;
		}
		long arrived = (System.nanoTime() - openedAt) * SAMPLE_RATE / 1000000000L;
		long pending = arrived - consumed;
		return pending > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) pending;
	}

	/**
	 * Copies up to length of the waiting bytes into data, without waiting for more, and returns how
	 * many were copied (0 when none wait); -1 when the device is closed.
	 */
	public synchronized int read(byte[] data, int length) {
		if (!open) {
			return -1;
		}
		int n = Math.min(Math.min(length, data.length), getQueueStatus());
		for (int i = 0; i < n; i++) {
			data[i] = samples[(int) ((consumed + i) % samples.length)];
		}
		if (n > 0) {
			consumed += n;
		}
		return Math.max(n, 0);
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
