/*
 * Run as a separate thread by the open paths. It reads the manager's current setupConnectionThread
 * once, cancels it when present, and always opens abortCondition, even when no connect thread
 * exists.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * An open failed: gives up the connect still running (SetupConnectionThread.cancel), then wakes the
 * open waiting on abortCondition. Runs on its own thread so that a cancel that hangs cannot hold
 * the open past its 10 s wait.
 */
class AbortWaitThread extends Thread {
	private final BluetoothCommManager manager;

	AbortWaitThread(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		SetupConnectionThread setupThread = manager.setupConnectionThread;
		if (setupThread != null) {
			setupThread.cancel();
		}
		manager.abortCondition.open();
	}
}
