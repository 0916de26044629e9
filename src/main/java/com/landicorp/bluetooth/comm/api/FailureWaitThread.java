/*
 * Adds nothing to AbortWaitThread; only the class name differs.
 */
package com.landicorp.bluetooth.comm.api;

/** The abort of a failed open, as AbortWaitThread does it. */
class FailureWaitThread extends AbortWaitThread {

	FailureWaitThread(BluetoothCommManager manager) {
		super(manager);
	}
}
