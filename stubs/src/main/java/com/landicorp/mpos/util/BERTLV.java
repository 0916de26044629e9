/*
 * Stand-in for the reader maker's com.landicorp.mpos.util.BERTLV (outside code, absent from the
 * project): one BER-TLV item as TlvUtils.parseTLV finds it.
 */
package com.landicorp.mpos.util;

public class BERTLV {
	/** Upper-case hex, e.g. "91" or "9F26". */
	private final String tag;
	private final byte[] value;

	public BERTLV(String tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	public String getTag() {
		return tag;
	}

	public byte[] getValueBytes() {
		return value;
	}
}
