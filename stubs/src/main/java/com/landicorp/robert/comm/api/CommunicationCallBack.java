/*
 * Stand-in for the reader maker's com.landicorp.robert.comm.api.CommunicationCallBack (outside code,
 * absent from the project). Written from its callers: ReaderCallback implements it and a channel
 * reports the link's events through it.
 */
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {

	void onError(int errorCode, String errorDesc);

	void onReceive(byte[] data);

	void onSendOK();

	void onTimeout();
}
