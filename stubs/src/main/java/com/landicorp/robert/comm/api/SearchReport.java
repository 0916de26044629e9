/*
 * Part of the stand-in for the reader maker's CommunicationManagerBase (outside code, absent from
 * the project): passes a search's reports to the caller's listener, each device once, whether the
 * bonded list or the discovery found it.
 */
package com.landicorp.robert.comm.api;

import java.util.HashSet;
import java.util.Set;

class SearchReport implements CommunicationManagerBase.DeviceSearchListener {
	private final CommunicationManagerBase.DeviceSearchListener listener;
	private final Set<String> reported = new HashSet<String>();

	SearchReport(CommunicationManagerBase.DeviceSearchListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void discoverOneDevice(DeviceInfo deviceInfo) {
		if (reported.add(deviceInfo.getIdentifier())) {
			listener.discoverOneDevice(deviceInfo);
		}
	}

	@Override
	public void discoverComplete() {
		listener.discoverComplete();
	}
}
