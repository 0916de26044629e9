/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 on its own thread.
 */
package com.landicorp.bluetooth.comm.api;

/** The file to download could not be read. */
class FileReadErrorThread extends DownloadErrorThread {

	FileReadErrorThread(BluetoothCommManager manager) {
		super(manager);
	}
}
