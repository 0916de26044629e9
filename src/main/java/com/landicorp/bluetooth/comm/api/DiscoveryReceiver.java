/*
 * Receives the adapter's broadcasts and updates the manager's shared discoveryState and deviceMap,
 * which the rest of the discovery code reads. It handles the started, found and finished actions
 * and ignores everything else. When the finished broadcast arrives it unregisters itself and then
 * reports completion.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * The adapter's discovery broadcasts while startDiscovery2 runs: each device found is reported
 * once (deviceMap holds the addresses seen) as a Bluetooth DeviceInfo; when the adapter ends the
 * discovery, the receiver is dropped and the listener hears discoverComplete.
 */
class DiscoveryReceiver extends BroadcastReceiver {
	private final BluetoothCommManager manager;

	DiscoveryReceiver(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read once per broadcast, so the report below goes to the listener that was set when the
		// broadcast arrived.
		CommunicationManagerBase.DeviceSearchListener listener = manager.searchListener;
		Logger.d("DiscoveryReceiver", "action=" + action);
		if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			manager.discoveryState = DiscoveryState.STARTED;
		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// A broadcast with no device extra, or with an address already in deviceMap, is
			// skipped, so repeated ACTION_FOUND broadcasts report a device only once.
			if (device == null || manager.deviceMap.containsKey(device.getAddress())) {
				return;
			}
			manager.deviceMap.put(device.getAddress(), device);
			if (listener != null) {
				listener.discoverOneDevice(new DeviceInfo(device.getName(), device.getAddress(), DeviceInfo.CHANNEL_BLUETOOTH));
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			manager.discoveryState = DiscoveryState.NOTSTART;
			try {
				// Unregistering throws if the receiver is no longer registered; the throw is
				// caught so that discoverComplete still follows.
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				Logger.d("DiscoveryReceiver", "Receiver not registered");
			}
			if (listener != null) {
				listener.discoverComplete();
			}
		}
	}
}
