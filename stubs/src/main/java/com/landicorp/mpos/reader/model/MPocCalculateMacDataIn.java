/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPocCalculateMacDataIn (outside
 * code, absent from the project): the data to compute a MAC over.
 */
package com.landicorp.mpos.reader.model;

public class MPocCalculateMacDataIn {
	private byte macKeyIndex;
	private byte[] macDataIn;
	private byte manufacturerCode;

	public byte getMacKeyIndex() {
		return macKeyIndex;
	}

	public void setMacKeyIndex(byte macKeyIndex) {
		this.macKeyIndex = macKeyIndex;
	}

	public byte[] getMacDataIn() {
		return macDataIn;
	}

	public void setMacDataIn(byte[] macDataIn) {
		this.macDataIn = macDataIn;
	}

	public byte getManufacturerCode() {
		return manufacturerCode;
	}

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}
}
