/*
 * Stand-in for the reader maker's com.landicorp.bluetooth.comm.api.DownloadCallback (outside code,
 * absent from the project): told how a file download to the reader goes.
 */
package com.landicorp.bluetooth.comm.api;

public interface DownloadCallback {

	void onSuccess();

	void onProgress(int current, int total);

	void onError(int errorCode);
}
