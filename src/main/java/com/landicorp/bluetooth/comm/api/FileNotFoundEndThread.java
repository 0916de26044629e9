/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 through the base class.
 */
package com.landicorp.bluetooth.comm.api;

/** The file to download does not exist. */
class FileNotFoundEndThread extends DownloadErrorThread {

	FileNotFoundEndThread(BluetoothCommManager manager) {
		super(manager);
	}
}
