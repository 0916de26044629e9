/*
 * Stand-in for the reader maker's com.landicorp.android.mpos.reader.model.OnlineDataProcessResult
 * (outside code, absent from the project): the card's data after the issuer's answer (BER-TLV).
 */
package com.landicorp.android.mpos.reader.model;

public class OnlineDataProcessResult {
	private byte[] ICCardData;

	public byte[] getICCardData() {
		return ICCardData;
	}

	public void setICCardData(byte[] ICCardData) {
		this.ICCardData = ICCardData;
	}
}
