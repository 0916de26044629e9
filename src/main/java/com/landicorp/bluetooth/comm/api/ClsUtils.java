/*
 * Reaches createBond and removeBond by name through reflection and returns their Boolean results;
 * any reflection failure propagates as the thrown exception.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/** Bonding calls made through reflection on the device's class. */
class ClsUtils {

	/** Starts bonding with device; true when the bonding process started. */
	static boolean createBond(Class btClass, BluetoothDevice device) throws Exception {
		Method createBond = btClass.getMethod("createBond");
		// btClass must declare a public no-argument createBond that returns Boolean, or getMethod
		// or the cast throws.
		return ((Boolean) createBond.invoke(device)).booleanValue();
	}

	/** Removes the bond with device (removeBond); true when the removal started. */
	static boolean cancelPairing(Class btClass, BluetoothDevice device) throws Exception {
		Method removeBond = btClass.getMethod("removeBond");
		return ((Boolean) removeBond.invoke(device)).booleanValue();
	}
}
