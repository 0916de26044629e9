/*
 * Stand-in for the reader maker's com.landicorp.android.mpos.reader.PBOCStartListener (outside code,
 * absent from the project): told how LandiMPos.startPBOC ends.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;

public interface PBOCStartListener {

	void onPBOCStartSuccess(StartPBOCResult result);

	void onError(int errorCode, String message);
}
