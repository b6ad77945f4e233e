package com.cmcc.arteryPhone.device.bluetooth;

/**
 * GATT UUIDs of the Bluetooth pulse sensor (a SimpleBLEPeripheral board): the sample service and
 * its notify characteristic, lower case as UUID.toString() gives them.
 */
public class SampleGattAttributes {
	public static final String IPTA_HEART_RATE = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String IPTA_CHARACTERISTIC_CONFIG = "0000fff4-0000-1000-8000-00805f9b34fb";
	/** Client characteristic configuration descriptor, written to switch notifications on. */
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
