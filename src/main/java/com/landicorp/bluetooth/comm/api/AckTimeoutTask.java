/*
 * Runs on the Timer thread when the ACK wait expires. It reads the manager's pending count once
 * and chooses the ending from it, and for a count other than 3, 5 or 6 it only logs.
 */
package com.landicorp.bluetooth.comm.api;

import java.util.TimerTask;

/**
 * No ACK came within ackTimeout for the frame sent. A data frame's exchange ends: a download sees
 * DOWNLOAD_TIMEOUT, any other exchange the callback's onTimeout. A cancel (pending count 5) ends
 * as if acknowledged, and a close (6) goes on without the reader's answer.
 */
class AckTimeoutTask extends TimerTask {
	private final BluetoothCommManager manager;

	AckTimeoutTask(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		int pending = manager.getPendingCount();
		Logger.e("AckTimeoutTask", "no ACK within " + manager.ackTimeout + " ms, pending=" + pending);
		if (pending == 3) {
			if (manager.downloadFlag) {
				// The state is set before downloadCondition opens, so the download woken by it
				// already sees the timeout.
				manager.downloadState = DownloadState.DOWNLOAD_TIMEOUT;
				manager.downloadCondition.open();
			} else if (manager.callback != null) {
				manager.callback.onTimeout();
			}
			CtrlThread.endExchange(manager);
		} else if (pending == 5) {
			CtrlThread.endExchange(manager);
		} else if (pending == 6) {
			manager.closeCompleted.open();
		}
	}
}
