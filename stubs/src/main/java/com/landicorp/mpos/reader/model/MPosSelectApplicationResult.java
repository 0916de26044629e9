/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosSelectApplicationResult (outside
 * code, absent from the project): the application startEmvTrade selected.
 */
package com.landicorp.mpos.reader.model;

public class MPosSelectApplicationResult {
	private byte[] aid;

	public byte[] getAid() {
		return aid;
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}
}
