/*
 * Stand-in for the reader maker's com.landicorp.robert.comm.util.StringUtil (outside code, absent
 * from the project), with the one member ReaderHandler calls.
 */
package com.landicorp.robert.comm.util;

import java.util.List;

public class StringUtil {

	public static byte[] ByteList2byteArray(List<Byte> list) {
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = list.get(i).byteValue();
		}
		return bytes;
	}
}
