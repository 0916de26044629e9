/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.PANParameter (outside code, absent
 * from the project): how to read the card number.
 */
package com.landicorp.mpos.reader.model;

public class PANParameter {
	private byte manufacturerCode;
	private byte forceSwipe;
	private byte dataKeyIndex;

	public byte getManufacturerCode() {
		return manufacturerCode;
	}

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public byte getForceSwipe() {
		return forceSwipe;
	}

	public void setForceSwipe(byte forceSwipe) {
		this.forceSwipe = forceSwipe;
	}

	public byte getDataKeyIndex() {
		return dataKeyIndex;
	}

	public void setDataKeyIndex(byte dataKeyIndex) {
		this.dataKeyIndex = dataKeyIndex;
	}
}
