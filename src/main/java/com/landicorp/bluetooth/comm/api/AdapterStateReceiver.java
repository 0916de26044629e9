/*
 * Reacts to adapter state broadcasts. Any state other than STATE_ON, including a missing extra
 * that is read as ERROR, is only logged.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while the manager switches Bluetooth on: once the adapter reports STATE_ON,
 * bluetoothEnabled is set and the waiting open or discovery is woken (enableCondition).
 */
class AdapterStateReceiver extends BroadcastReceiver {
	private final BluetoothCommManager manager;

	AdapterStateReceiver(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		Logger.d("AdapterStateReceiver", "state=" + state);
		if (state == BluetoothAdapter.STATE_ON) {
			// The flag is set before the condition opens, so the woken thread sees
			// bluetoothEnabled as true.
			manager.bluetoothEnabled = true;
			manager.enableCondition.open();
		}
	}
}
