/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 when the thread is started.
 */
package com.landicorp.bluetooth.comm.api;

/** The file to download was not read whole. */
class FileLengthMismatchThread extends DownloadErrorThread {

	FileLengthMismatchThread(BluetoothCommManager manager) {
		super(manager);
	}
}
