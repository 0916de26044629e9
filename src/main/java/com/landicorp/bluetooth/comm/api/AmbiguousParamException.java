/*
 * Checked exception thrown by CommException's constructor when the error array fails its length
 * check.
 */
package com.landicorp.bluetooth.comm.api;

/** An error array that CommException cannot take (null, or not 8 bytes long). */
class AmbiguousParamException extends Exception {

	AmbiguousParamException(String message) {
		super(message);
	}
}
