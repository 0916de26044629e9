/*
 * Decodes a Base64 string to bytes, turning the text into UTF-8 bytes first for commons-codec.
 */
package com.lorsaria.common.crypto;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {
    public static byte[] decode(String value) throws UnsupportedEncodingException {
        return Base64.decodeBase64(value.getBytes("UTF-8"));
    }
}
