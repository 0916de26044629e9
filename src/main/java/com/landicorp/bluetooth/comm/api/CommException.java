/*
 * Wraps a validated 8-byte error array. The message shows the array, and getErrorCode reads its
 * byte 2 as a signed value.
 */
package com.landicorp.bluetooth.comm.api;

import java.util.Arrays;

/**
 * A failed download step as the download notifier threads report it: an 8-byte error array
 * {0, 0, code, CODE_I, 0, 0, 0, 0}, where code is CODE_G (-5) for a failure and CODE_F (-4) for a
 * timeout.
 */
class CommException extends Exception {
	private final byte[] errorArray;

	CommException(byte[] errorArray) throws AmbiguousParamException {
		// checked runs inside the super call, so a null or wrong-length array throws before clone
		// is reached.
		super("download failed, error array " + checked(errorArray));
		// A copy is kept, so later changes to the caller's array cannot alter the code.
		this.errorArray = errorArray.clone();
	}

	/** The code of the array (byte 2). */
	int getErrorCode() {
		return errorArray[2];
	}

	private static String checked(byte[] errorArray) throws AmbiguousParamException {
		if (errorArray == null || errorArray.length != 8) {
			throw new AmbiguousParamException("an error array has 8 bytes: " + Arrays.toString(errorArray));
		}
		return Arrays.toString(errorArray);
	}
}
