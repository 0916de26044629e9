/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosEMVProcessResult (outside code,
 * absent from the project): what processEmv read from the card.
 */
package com.landicorp.mpos.reader.model;

public class MPosEMVProcessResult {

	/** How the cardholder was verified. */
	public enum CardHolderAuthentication {
		ONLINE_PIN_AUTH
	}

	private String pan;

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}
}
