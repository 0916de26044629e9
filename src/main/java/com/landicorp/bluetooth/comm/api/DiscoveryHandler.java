/*
 * Handles messages on the looper it is given, so discoverComplete runs on that thread and not on
 * the thread that posted.
 */
package com.landicorp.bluetooth.comm.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.robert.comm.api.CommunicationManagerBase;

/** Message 1, posted by stopDiscovery2: the search is over, so its listener hears discoverComplete. */
class DiscoveryHandler extends Handler {
	private final BluetoothCommManager manager;

	DiscoveryHandler(BluetoothCommManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// The listener is read once per message; any other message number, or a null listener,
		// does nothing.
		CommunicationManagerBase.DeviceSearchListener listener = manager.searchListener;
		if (msg.what == 1 && listener != null) {
			listener.discoverComplete();
		}
	}
}
