/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.OnErrorListener (outside code, absent
 * from the project): the failure report every reader listener shares.
 */
package com.landicorp.mpos.reader;

public interface OnErrorListener {

	/** errorCode is one of MPosResultCode's; message its description. */
	void onError(int errorCode, String message);
}
