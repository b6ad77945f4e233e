/*
 * Packs int, short and float values into big-endian byte arrays, unpacks ints, and logs arrays in
 * hex. FloatToArray reuses intToBytes2 on the raw IEEE bits, so byteToInt2 followed by
 * Float.intBitsToFloat gives the float back.
 */
package com.cmcc.arteryPhone.generic;

import android.util.Log;

/**
 * 数值与字节数组的转换，用于写测量数据文件。字节序为大端(高位在前)，浮点数为IEEE 754单精度。
 */
public class ArrayConvert {
	private static final String TAG = "ArrayConvert";

	/** int转4个字节 */
	public static byte[] intToBytes2(int value) {
		byte[] b = new byte[4];
		// Example: 0x12345678 gives 12 34 56 78. The mask keeps only the shifted low byte, since
		// >> fills negative values with ones.
		b[0] = (byte) ((value >> 24) & 0xff);
		b[1] = (byte) ((value >> 16) & 0xff);
		b[2] = (byte) ((value >> 8) & 0xff);
		b[3] = (byte) (value & 0xff);
		return b;
	}

	/** intToBytes2的逆运算：4个字节转int */
	public static int byteToInt2(byte[] b) {
		// Each byte is masked with 0xff before shifting, so a negative byte such as 0x80 counts as
		// 128 and does not fill the high bits with ones. The array needs at least 4 elements.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/** short转2个字节 */
	public static byte[] shortToBytes2(short value) {
		byte[] b = new byte[2];
		b[0] = (byte) ((value >> 8) & 0xff);
		b[1] = (byte) (value & 0xff);
		return b;
	}

	/** float转4个字节 */
	public static byte[] FloatToArray(float value) {
		return intToBytes2(Float.floatToIntBits(value));
	}

	/** 以十六进制打印数组(调试用) */
	public static void dumpArray(byte[] array) {
		StringBuilder sb = new StringBuilder();
		for (byte b : array) {
			// The mask prints a byte of -1 as "ff" rather than a sign-extended value.
			sb.append(String.format("%02x ", b & 0xff));
		}
		Log.d(TAG, sb.toString());
	}
}
