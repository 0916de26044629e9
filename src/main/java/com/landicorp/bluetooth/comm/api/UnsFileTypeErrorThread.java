/*
 * Inherits all of its reporting from DownloadErrorThread; it adds only a constructor.
 */
package com.landicorp.bluetooth.comm.api;

/** A file inside the LANDI-UNS image names a file type the reader does not take (found while sending). */
class UnsFileTypeErrorThread extends DownloadErrorThread {

	UnsFileTypeErrorThread(BluetoothCommManager manager) {
		super(manager);
	}
}
