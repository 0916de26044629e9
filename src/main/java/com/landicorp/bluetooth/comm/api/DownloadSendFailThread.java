/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 on a thread of its own.
 */
package com.landicorp.bluetooth.comm.api;

/** The download's first command could not be sent. */
class DownloadSendFailThread extends DownloadErrorThread {

	DownloadSendFailThread(BluetoothCommManager manager) {
		super(manager);
	}
}
