/*
 * Reports the default DOWNLOAD_ERROR_CODE to callback2 when the thread is started.
 */
package com.landicorp.bluetooth.comm.api;

/** downLoad was called with no open link. */
class DownloadDeviceNotOpenThread extends DownloadErrorThread {

	DownloadDeviceNotOpenThread(BluetoothCommManager manager) {
		super(manager);
	}
}
