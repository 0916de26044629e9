/*
 * Once started, reports DOWNLOAD_ERROR_CODE to callback2 on a thread of its own.
 */
package com.landicorp.bluetooth.comm.api;

/** downloadFile was called with no open link. */
class DeviceNotOpenEndThread extends DownloadErrorThread {

	DeviceNotOpenEndThread(BluetoothCommManager manager) {
		super(manager);
	}
}
