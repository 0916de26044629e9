/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter (outside
 * code, absent from the project): one CA public key the reader keeps.
 */
package com.landicorp.mpos.reader.model;

public class MPosAddPublicKeyParameter {
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
