/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosEMVCompleteResult (outside code,
 * absent from the project): the response DOL's data as BER-TLV.
 */
package com.landicorp.mpos.reader.model;

public class MPosEMVCompleteResult {
	private byte[] responDOL;

	public byte[] getResponDOL() {
		return responDOL;
	}

	public void setResponDOL(byte[] responDOL) {
		this.responDOL = responDOL;
	}
}
