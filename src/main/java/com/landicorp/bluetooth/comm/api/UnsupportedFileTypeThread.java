/*
 * Only a constructor on top of DownloadErrorThread, which does all the reporting.
 */
package com.landicorp.bluetooth.comm.api;

/** The file's type tag names no type the reader takes. */
class UnsupportedFileTypeThread extends DownloadErrorThread {

	UnsupportedFileTypeThread(BluetoothCommManager manager) {
		super(manager);
	}
}
