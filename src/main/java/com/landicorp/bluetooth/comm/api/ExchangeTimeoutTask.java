/*
 * Scheduled as a TimerTask and run on the timer's own thread; it reads the shared pending count
 * and flags, and finishes through endExchange like the other exchange paths.
 */
package com.landicorp.bluetooth.comm.api;

import java.util.TimerTask;

/**
 * The reader did not answer within the exchange timeout. A download command that the reader
 * acknowledged but never answered ends as DOWNLOAD_NO_COMMAND (the reader does not know the
 * command), one never acknowledged as DOWNLOAD_TIMEOUT; any other exchange reports onTimeout.
 */
class ExchangeTimeoutTask extends TimerTask {
	private final BluetoothCommManager manager;

	ExchangeTimeoutTask(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		Logger.e("ExchangeTimeoutTask", "no answer, pending=" + manager.getPendingCount());
		// If an ACK, an answer or a failure has already ended the exchange, a late run does
		// nothing.
		if (!manager.exchangeInProgress) {
			return;
		}
		if (manager.downloadFlag) {
			// pending count 2: the frame was acknowledged (CtrlThread), the answer never came
			manager.downloadState = manager.getPendingCount() == 2 ? DownloadState.DOWNLOAD_NO_COMMAND : DownloadState.DOWNLOAD_TIMEOUT;
			manager.downloadCondition.open();
		} else if (manager.callback != null) {
			manager.callback.onTimeout();
		}
		CtrlThread.endExchange(manager);
	}
}
