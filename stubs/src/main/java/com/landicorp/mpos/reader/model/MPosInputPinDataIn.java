/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosInputPinDataIn (outside code,
 * absent from the project): a PIN entry request, built by userSingleton.buildInputPinData.
 */
package com.landicorp.mpos.reader.model;

public class MPosInputPinDataIn {
	private byte keyIndex;
	private byte pinMode;
	/** Seconds; a byte, so above 127 it wraps. */
	private byte timeout;
	private byte[] amount;
	private String pan;

	public MPosInputPinDataIn() {
	}

	public MPosInputPinDataIn(byte keyIndex, byte pinMode, byte timeout, byte[] amount, String pan) {
		this.keyIndex = keyIndex;
		this.pinMode = pinMode;
		this.timeout = timeout;
		this.amount = amount;
		this.pan = pan;
	}

	public byte getKeyIndex() {
		return keyIndex;
	}

	public byte getPinMode() {
		return pinMode;
	}

	public byte getTimeout() {
		return timeout;
	}

	public byte[] getAmount() {
		return amount;
	}

	public String getPan() {
		return pan;
	}
}
