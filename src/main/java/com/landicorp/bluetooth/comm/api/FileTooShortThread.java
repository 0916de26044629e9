/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 through the base thread's run.
 */
package com.landicorp.bluetooth.comm.api;

/** The file to download is shorter than its 16-byte type tag. */
class FileTooShortThread extends DownloadErrorThread {

	FileTooShortThread(BluetoothCommManager manager) {
		super(manager);
	}
}
