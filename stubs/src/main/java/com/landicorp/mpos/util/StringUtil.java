/*
 * Stand-in for the reader maker's com.landicorp.mpos.util.StringUtil (outside code, absent from the
 * project): hex text to bytes and back.
 */
package com.landicorp.mpos.util;

public class StringUtil {

	/** "0A1b" gives {0x0A, 0x1B}; an odd-length text is read as if led by '0'; null gives null. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** The first length bytes as upper-case hex. */
	public static String bytesToHexString(byte[] bytes, int length) {
		StringBuilder builder = new StringBuilder(length * 2);
		for (int i = 0; i < length; i++) {
			builder.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return builder.toString();
	}
}
