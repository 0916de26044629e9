/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosPBOCOnlineData (outside code,
 * absent from the project): the issuer's answer given to completeEmv.
 */
package com.landicorp.mpos.reader.model;

public class MPosPBOCOnlineData {
	private byte[] issuerAuthentication;
	/** Two ASCII characters, "00" for approved. */
	private byte[] authorizationRespCode;
	private byte[] script71;
	private byte[] script72;

	public byte[] getIssuerAuthentication() {
		return issuerAuthentication;
	}

	public void setIssuerAuthentication(byte[] issuerAuthentication) {
		this.issuerAuthentication = issuerAuthentication;
	}

	public byte[] getAuthorizationRespCode() {
		return authorizationRespCode;
	}

	public void setAuthorizationRespCode(byte[] authorizationRespCode) {
		this.authorizationRespCode = authorizationRespCode;
	}

	public byte[] getScript71() {
		return script71;
	}

	public void setScript71(byte[] script71) {
		this.script71 = script71;
	}

	public byte[] getScript72() {
		return script72;
	}

	public void setScript72(byte[] script72) {
		this.script72 = script72;
	}
}
