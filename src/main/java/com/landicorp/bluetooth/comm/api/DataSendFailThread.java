/*
 * Reports DOWNLOAD_ERROR_CODE to callback2 through the base thread's run.
 */
package com.landicorp.bluetooth.comm.api;

/** The old protocol's 0x70 command (with the file's CRC) could not be sent. */
class DataSendFailThread extends DownloadErrorThread {

	DataSendFailThread(BluetoothCommManager manager) {
		super(manager);
	}
}
