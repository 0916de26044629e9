/*
 * Passes ERROR_DOWNLOADING_STATE in place of the base class's default code to callback2's onError.
 */
package com.landicorp.bluetooth.comm.api;

/** downLoad was called while a download runs: ERROR_DOWNLOADING_STATE. */
class DownloadBusyThread extends DownloadErrorThread {

	DownloadBusyThread(BluetoothCommManager manager) {
		super(manager, BluetoothCommManager.ERROR_DOWNLOADING_STATE);
	}
}
