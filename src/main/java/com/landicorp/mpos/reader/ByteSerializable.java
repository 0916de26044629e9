package com.landicorp.mpos.reader;

/**
 * A ByteSerializable represents binary sequence in which can be recognized by the device and also represent the communication commands
 *
 */
public abstract class ByteSerializable {

	/**
	 * Convert to binary sequence
	 *
	 * @return byte array
	 */
	public abstract byte[] toBytes();

	/**
	 * parse from binary sequence
	 *
	 * @param serialized Binary sequence with the required format
	 * @return the com.landicorp.mpos.reader.ByteSerializable
	 */
	public abstract ByteSerializable fromBytes(byte[] serialized);

}
