/*
 * Wraps TextCodec. encrypt encodes a string's bytes and decrypt turns the decoded bytes back into
 * a string, creating a fresh codec per call and using the platform default charset both ways.
 */
package com.lorsaria.common.utils;

public class CryptoUtils {

	public static String encrypt(String source) {
		TextCodec codec = new TextCodec();
		return codec.encode(source.getBytes());
	}

	public static String decrypt(String source) {
		TextCodec codec = new TextCodec();
		byte data[] = codec.decode(source);
		return new String(data);
	}
}
