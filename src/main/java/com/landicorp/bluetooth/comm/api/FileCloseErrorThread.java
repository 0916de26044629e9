/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 on a thread of its own.
 */
package com.landicorp.bluetooth.comm.api;

/** The file to download could not be closed after reading. */
class FileCloseErrorThread extends DownloadErrorThread {

	FileCloseErrorThread(BluetoothCommManager manager) {
		super(manager);
	}
}
