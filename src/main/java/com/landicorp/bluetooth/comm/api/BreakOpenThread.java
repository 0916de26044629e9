/*
 * Adds nothing to AbortWaitThread; run cancels the connect and opens abortCondition.
 */
package com.landicorp.bluetooth.comm.api;

/** The abort of a failed open, as AbortWaitThread does it. */
class BreakOpenThread extends AbortWaitThread {

	BreakOpenThread(BluetoothCommManager manager) {
		super(manager);
	}
}
