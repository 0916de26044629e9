/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 through the base thread's run.
 */
package com.landicorp.bluetooth.comm.api;

/** The size of the file to download could not be read. */
class FileAvailableErrorThread extends DownloadErrorThread {

	FileAvailableErrorThread(BluetoothCommManager manager) {
		super(manager);
	}
}
