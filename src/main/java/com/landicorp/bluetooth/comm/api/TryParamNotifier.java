/*
 * Sends onCalibrateProgress with the manager's current calibrateProgress, calibrateTotal and the
 * message. The counts are read when report runs, not when the notifier is made.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CalibrateCallBack;

/** A parameter set is about to be tried. */
class TryParamNotifier extends CalibrateNotifier {

	TryParamNotifier(BluetoothCommManager manager, String message) {
		super(manager, message);
	}

	@Override
	void report(CalibrateCallBack callBack) {
		callBack.onCalibrateProgress(manager.calibrateProgress, manager.calibrateTotal, message);
	}
}
