/*
 * Part of the stand-in for the reader maker's CommunicationManagerBase (outside code, absent from
 * the project): the search that searchDevices runs, reporting the phone's bonded Bluetooth devices.
 */
package com.landicorp.robert.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BondedDeviceSearch implements Runnable {
	private final CommunicationManagerBase.DeviceSearchListener listener;
	private final boolean stopByFound;

	BondedDeviceSearch(CommunicationManagerBase.DeviceSearchListener listener, boolean stopByFound) {
		this.listener = listener;
		this.stopByFound = stopByFound;
	}

	@Override
	public void run() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				listener.discoverOneDevice(new DeviceInfo(device.getName(), device.getAddress(),
						DeviceInfo.CHANNEL_BLUETOOTH));
				if (stopByFound) {
					break;
				}
			}
		}
		listener.discoverComplete();
	}
}
