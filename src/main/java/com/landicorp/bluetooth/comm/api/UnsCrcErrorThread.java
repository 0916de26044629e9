/*
 * Adds only a constructor, so it reports exactly as DownloadErrorThread does.
 */
package com.landicorp.bluetooth.comm.api;

/** The LANDI-UNS image's header is too short, or its CRC does not match its content. */
class UnsCrcErrorThread extends DownloadErrorThread {

	UnsCrcErrorThread(BluetoothCommManager manager) {
		super(manager);
	}
}
