/*
 * Wraps commons-codec Base64 so bytes pass through text and back; both directions convert using
 * the platform's default charset.
 */
package com.lorsaria.common.utils;

import org.apache.commons.codec.binary.Base64;

/**
 * The text form of request and reply bodies (CryptoUtils): Base64, with no key.
 */
public class TextCodec {

	public String encode(byte[] data) {
		return new String(Base64.encodeBase64(data));
	}

	public byte[] decode(String text) {
		return Base64.decodeBase64(text.getBytes());
	}
}
