/*
 * Sets defaultAdapter inside the mainLock block and calls notifyAll before leaving it, so a thread
 * woken on that lock reads the new adapter; any other message number is ignored.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the main thread for a manager built on another thread. Message 1: fetch the default
 * adapter into defaultAdapter, then wake the constructor waiting on mainLock.
 */
class MainHandler extends Handler {
	private final BluetoothCommManager manager;

	MainHandler(BluetoothCommManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			synchronized (manager.mainLock) {
				manager.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
				manager.mainLock.notifyAll();
			}
		}
	}
}
