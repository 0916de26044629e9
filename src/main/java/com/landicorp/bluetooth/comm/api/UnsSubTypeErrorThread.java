/*
 * All behaviour comes from DownloadErrorThread; this class declares only its constructor.
 */
package com.landicorp.bluetooth.comm.api;

/** An entry of the LANDI-UNS image lies outside the image or names a file type the reader does not take. */
class UnsSubTypeErrorThread extends DownloadErrorThread {

	UnsSubTypeErrorThread(BluetoothCommManager manager) {
		super(manager);
	}
}
