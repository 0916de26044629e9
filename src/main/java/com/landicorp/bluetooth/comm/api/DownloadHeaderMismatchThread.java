/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 through the base class, like the other download error
 * threads.
 */
package com.landicorp.bluetooth.comm.api;

/** The reply to the download command has neither 0x80 as its first byte nor 0x01 as its second. */
class DownloadHeaderMismatchThread extends DownloadErrorThread {

	DownloadHeaderMismatchThread(BluetoothCommManager manager) {
		super(manager);
	}
}
