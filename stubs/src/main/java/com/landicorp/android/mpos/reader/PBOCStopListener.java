/*
 * Stand-in for the reader maker's com.landicorp.android.mpos.reader.PBOCStopListener (outside code,
 * absent from the project): told how LandiMPos.PBOCStop ends.
 */
package com.landicorp.android.mpos.reader;

public interface PBOCStopListener {

	void onPBOCStopSuccess();

	void onError(int errorCode, String message);
}
