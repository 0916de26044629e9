/*
 * Adds only a constructor to DownloadErrorThread, so it reports exactly as that class does.
 */
package com.landicorp.bluetooth.comm.api;

/** The closing command of the old protocol could not be sent. */
class PreambleSendFailThread extends DownloadErrorThread {

	PreambleSendFailThread(BluetoothCommManager manager) {
		super(manager);
	}
}
