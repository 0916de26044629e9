/*
 * Carries a numeric code beside the message; the code stays 0 until setErrorCode is called, so the
 * code that throws must set it.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * A received frame that breaks the frame format. The code tells which part: -1 STX, -2 length,
 * -3 frame type, -4 LRC, -5 ETX.
 */
class FrameException extends Exception {
	private int errorCode;

	FrameException(String message) {
		super(message);
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	int getErrorCode() {
		return errorCode;
	}
}
