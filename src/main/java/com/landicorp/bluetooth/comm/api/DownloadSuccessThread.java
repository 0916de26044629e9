/*
 * Started when a download ends well; it reads callback2 only when it runs, and does nothing if no
 * callback is set then.
 */
package com.landicorp.bluetooth.comm.api;

/** Tells the download's callback (callback2) that the download succeeded, on a thread of its own. */
class DownloadSuccessThread extends Thread {
	private final BluetoothCommManager manager;

	DownloadSuccessThread(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		DownloadCallback callback = manager.callback2;
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
