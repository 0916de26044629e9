/*
 * Base of the calibration reporters. run reads manager.calibrateCallBack when the thread runs, not
 * when the notifier was built, and calls report only when that callback is non-null, so a missing
 * callback drops the event.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CalibrateCallBack;

/**
 * Tells calibrateCommParameter's callback how the calibration goes, on a thread of its own so the
 * callback never runs inside the calibration. The subclasses name the event: progress (a parameter
 * tried or failed, with calibrateProgress of calibrateTotal), success (ParamOkNotifier) or the end
 * without a working parameter.
 */
abstract class CalibrateNotifier extends Thread {
	final BluetoothCommManager manager;
	final String message;

	CalibrateNotifier(BluetoothCommManager manager, String message) {
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void run() {
		CalibrateCallBack callBack = manager.calibrateCallBack;
		if (callBack != null) {
			report(callBack);
		}
	}

	/**
	 * Each subclass chooses the callback method; message is fixed at construction.
	 */
	abstract void report(CalibrateCallBack callBack);
}
