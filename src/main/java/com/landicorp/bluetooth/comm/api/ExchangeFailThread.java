/*
 * Started on a link failure; its run hands the exchange to failExchange, which reports the error
 * once and then ends the exchange so that blocked senders wake.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * A frame could not go out, or the link broke: the exchange in progress fails (DOWNLOAD_ERROR for
 * a download, onError(ERROR_IO) otherwise). Runs on its own thread because the send fails while
 * the sender still holds openLock.
 */
class ExchangeFailThread extends Thread {
	private final BluetoothCommManager manager;

	ExchangeFailThread(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		CtrlThread.failExchange(manager, "Bluetooth link failed");
	}
}
