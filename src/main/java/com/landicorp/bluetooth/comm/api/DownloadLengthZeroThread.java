/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 through the base thread's run.
 */
package com.landicorp.bluetooth.comm.api;

/** The reply to the download command is shorter than 2 bytes. */
class DownloadLengthZeroThread extends DownloadErrorThread {

	DownloadLengthZeroThread(BluetoothCommManager manager) {
		super(manager);
	}
}
