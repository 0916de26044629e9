/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult (outside
 * code, absent from the project): the online DOL's data as BER-TLV.
 */
package com.landicorp.mpos.reader.model;

public class MPosEMVContinueTradeResult {
	private byte[] dol;

	public byte[] getDol() {
		return dol;
	}

	public void setDol(byte[] dol) {
		this.dol = dol;
	}
}
