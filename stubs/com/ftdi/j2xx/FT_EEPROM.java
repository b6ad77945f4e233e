/*
 * Stand-in for com.ftdi.j2xx.FT_EEPROM of FTDI's D2xx USB driver for Android (d2xx.jar, not on Maven
 * Central): the EEPROM contents as USBDevice reads them, i.e. the serial number only.
 */
package com.ftdi.j2xx;

public class FT_EEPROM {
	/** The device's serial, from the system property d2xx.serial (null when unset). */
	public String SerialNumber;
}
