/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.LoadKeyParameter (outside code,
 * absent from the project): a work key to load.
 */
package com.landicorp.mpos.reader.model;

public class LoadKeyParameter {
	private Byte masterKeyIndex;
	private byte[] key;
	private byte keyID;

	public Byte getMasterKeyIndex() {
		return masterKeyIndex;
	}

	public void setMasterKeyIndex(Byte masterKeyIndex) {
		this.masterKeyIndex = masterKeyIndex;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte getKeyID() {
		return keyID;
	}

	public void setKeyID(byte keyID) {
		this.keyID = keyID;
	}
}
