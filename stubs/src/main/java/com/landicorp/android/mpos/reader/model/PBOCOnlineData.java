/*
 * Stand-in for the reader maker's com.landicorp.android.mpos.reader.model.PBOCOnlineData (outside code,
 * absent from the project): the issuer's answer given to LandiMPos.onlineDataProcess. onlineData is
 * BER-TLV (tags 91, 71, 72); authRespCode two ASCII characters, "00" for approved.
 */
package com.landicorp.android.mpos.reader.model;

public class PBOCOnlineData {
	private byte[] authRespCode;
	private byte[] onlineData;

	public byte[] getAuthRespCode() {
		return authRespCode;
	}

	public void setAuthRespCode(byte[] authRespCode) {
		this.authRespCode = authRespCode;
	}

	public byte[] getOnlineData() {
		return onlineData;
	}

	public void setOnlineData(byte[] onlineData) {
		this.onlineData = onlineData;
	}
}
