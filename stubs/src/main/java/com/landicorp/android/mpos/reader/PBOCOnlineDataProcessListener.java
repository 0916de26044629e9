/*
 * Stand-in for the reader maker's com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener
 * (outside code, absent from the project): told how LandiMPos.onlineDataProcess ends.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;

public interface PBOCOnlineDataProcessListener {

	void onPBOCOnlineDataProcess(OnlineDataProcessResult result);

	void onError(int errorCode, String message);
}
