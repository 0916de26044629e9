/*
 * Part of the stand-in for the reader maker's CommunicationManagerBase (outside code, absent from
 * the project): the part of searchDevices that reports the Bluetooth devices already bonded to the
 * phone (a bonded reader need not answer the discovery's inquiry).
 */
package com.landicorp.robert.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BondedDeviceSearch implements Runnable {
	private final CommunicationManagerBase.DeviceSearchListener listener;
	/** true when no discovery runs after this report, so the search ends with it */
	private final boolean lastPart;

	BondedDeviceSearch(CommunicationManagerBase.DeviceSearchListener listener, boolean lastPart) {
		this.listener = listener;
		this.lastPart = lastPart;
	}

	@Override
	public void run() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				listener.discoverOneDevice(new DeviceInfo(device.getName(), device.getAddress(),
						DeviceInfo.CHANNEL_BLUETOOTH));
			}
		}
		if (lastPart) {
			listener.discoverComplete();
		}
	}
}
