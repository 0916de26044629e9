/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosAID (outside code, absent from
 * the project): one application (AID) parameter set the reader keeps.
 */
package com.landicorp.mpos.reader.model;

public class MPosAID {
	private byte[] data;

	public MPosAID(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
