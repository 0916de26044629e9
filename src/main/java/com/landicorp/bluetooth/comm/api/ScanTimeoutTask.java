/*
 * Runs on the scheduling Timer's thread, so stopDiscovery2 is called from there when the search
 * time ends.
 */
package com.landicorp.bluetooth.comm.api;

import java.util.TimerTask;

/** The search time given to startDiscovery2 is over: the discovery stops (stopDiscovery2). */
class ScanTimeoutTask extends TimerTask {
	private final BluetoothCommManager manager;

	ScanTimeoutTask(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.stopDiscovery2();
	}
}
