/*
 * Each instance carries an error code fixed when it is built and, once started, delivers that code
 * to callback2 a single time.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * Tells the download's callback (callback2) that the download ended in error, on a thread of its
 * own so that the callback never runs inside downLoad. The subclasses name the step that failed;
 * all report DOWNLOAD_ERROR_CODE except DownloadBusyThread.
 */
class DownloadErrorThread extends Thread {
	private final BluetoothCommManager manager;
	private final int errorCode;

	DownloadErrorThread(BluetoothCommManager manager) {
		this(manager, BluetoothCommManager.DOWNLOAD_ERROR_CODE);
	}

	DownloadErrorThread(BluetoothCommManager manager, int errorCode) {
		this.manager = manager;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		// callback2 is read when the thread runs, not when it is built; if no callback is set by
		// then, the error is dropped.
		DownloadCallback callback = manager.callback2;
		if (callback != null) {
			callback.onError(errorCode);
		}
	}
}
