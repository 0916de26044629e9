/*
 * Stand-in for the reader maker's com.landicorp.android.mpos.reader.model.StartPBOCResult (outside
 * code, absent from the project): what LandiMPos.startPBOC ends with, the encrypted PIN block and the
 * card's data for the online request (BER-TLV).
 */
package com.landicorp.android.mpos.reader.model;

public class StartPBOCResult {
	private byte[] pwdData;
	private byte[] ICCardData;

	public byte[] getPwdData() {
		return pwdData;
	}

	public void setPwdData(byte[] pwdData) {
		this.pwdData = pwdData;
	}

	public byte[] getICCardData() {
		return ICCardData;
	}

	public void setICCardData(byte[] ICCardData) {
		this.ICCardData = ICCardData;
	}
}
