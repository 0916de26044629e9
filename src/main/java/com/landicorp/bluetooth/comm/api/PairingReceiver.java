/*
 * Answers pairing broadcasts only for the reader in BluetoothCommManager.connectedDevice. A PIN
 * request gets the manager's pinCode, and a bond state that ends bonding opens the manager's
 * pairCondition so the open blocked on it can go on. Both fields must be set before bonding
 * starts.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;

/**
 * Registered while an open bonds the reader: a PIN request for the reader is answered with the
 * open's pinCode, and the end of bonding (bonded, or back to not bonded) wakes the open waiting on
 * pairCondition.
 */
class PairingReceiver extends BroadcastReceiver {
	private final BluetoothCommManager manager;

	PairingReceiver(BluetoothCommManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		BluetoothDevice reader = BluetoothCommManager.connectedDevice;
		// Addresses compare ignoring case. A broadcast with no device, or one that arrives while
		// connectedDevice is null, is dropped.
		if (device == null || reader == null || !device.getAddress().equalsIgnoreCase(reader.getAddress())) {
			return;
		}
		if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
			int variant = intent.getIntExtra(BluetoothCommManager.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
			Logger.d("PairingReceiver", "pairing request, variant=" + variant);
			// Other variants, and a missing extra (ERROR), are only logged.
			if (variant == BluetoothDevice.PAIRING_VARIANT_PIN) {
				device.setPin(manager.pinCode.getBytes());
			}
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
			Logger.d("PairingReceiver", "bond state=" + state);
			// Read once, so the null check and open() act on the same object. BOND_BONDING does
			// not wake the waiter.
			ConditionVariable pairCondition = manager.pairCondition;
			if ((state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE) && pairCondition != null) {
				pairCondition.open();
			}
		}
	}
}
