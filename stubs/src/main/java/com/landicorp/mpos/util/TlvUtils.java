/*
 * Stand-in for the reader maker's com.landicorp.mpos.util.TlvUtils (outside code, absent from the
 * project): reads BER-TLV data, such as the issuer's answer to an online request.
 */
package com.landicorp.mpos.util;

import java.util.Hashtable;

public class TlvUtils {

	/**
	 * The top-level items of data by upper-case hex tag (templates such as 71/72 are not opened).
	 * Tags of one or more bytes; lengths of one byte, or 81 nn / 82 nnnn. Reading stops at the first
	 * item that runs past the end. Null data gives an empty table.
	 */
	public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
		Hashtable<String, BERTLV> items = new Hashtable<String, BERTLV>();
		if (data == null) {
			return items;
		}
		int pos = 0;
		while (pos < data.length) {
			int tagStart = pos;
			if ((data[pos++] & 0x1F) == 0x1F) {
				while (pos < data.length && (data[pos] & 0x80) != 0) {
					pos++;
				}
				pos++;
			}
			if (pos >= data.length) {
				break;
			}
			String tag = StringUtil.bytesToHexString(copy(data, tagStart, pos - tagStart), pos - tagStart);
			int length = data[pos++] & 0xFF;
			if (length > 0x80) {
				int count = length & 0x7F;
				length = 0;
				for (int i = 0; i < count && pos < data.length; i++) {
					length = (length << 8) | (data[pos++] & 0xFF);
				}
			}
			if (pos + length > data.length) {
				break;
			}
			items.put(tag, new BERTLV(tag, copy(data, pos, length)));
			pos += length;
		}
		return items;
	}

	private static byte[] copy(byte[] data, int start, int length) {
		byte[] part = new byte[length];
		System.arraycopy(data, start, part, 0, length);
		return part;
	}
}
