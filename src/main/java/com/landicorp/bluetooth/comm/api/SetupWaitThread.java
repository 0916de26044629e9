/*
 * Adds only a constructor, so it aborts exactly as AbortWaitThread does.
 */
package com.landicorp.bluetooth.comm.api;

/** The abort of a failed open, as AbortWaitThread does it. */
class SetupWaitThread extends AbortWaitThread {

	SetupWaitThread(BluetoothCommManager manager) {
		super(manager);
	}
}
