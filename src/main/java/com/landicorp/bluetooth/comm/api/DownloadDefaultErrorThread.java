/*
 * Reports the default DOWNLOAD_ERROR_CODE to callback2 on a thread of its own.
 */
package com.landicorp.bluetooth.comm.api;

/** The reply to the download command came in an unexpected state. */
class DownloadDefaultErrorThread extends DownloadErrorThread {

	DownloadDefaultErrorThread(BluetoothCommManager manager) {
		super(manager);
	}
}
