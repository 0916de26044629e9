/*
 * Hashes the UTF-8 bytes in a single MessageDigest call and writes each digest byte as two hex
 * digits. Every Java platform must provide SHA-256 and UTF-8, so the checked exceptions are
 * rethrown unchecked.
 */
package com.lorsaria.common.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a password for the wire and for the saved login: the lowercase hex SHA-256 of its UTF-8
 * bytes. The same input always gives the same 64 characters, so stored values can be compared.
 */
public class PasswordEncoder {

	public static String encode(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps negative bytes to 0-255, so byte -1 is written as ff rather than
				// ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
