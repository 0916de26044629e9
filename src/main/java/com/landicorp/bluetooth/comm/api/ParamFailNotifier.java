/*
 * Reports a failed parameter set through onCalibrateProgress, not onCalibrateFail, passing the
 * manager's calibrateProgress, calibrateTotal and the message.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CalibrateCallBack;

/** A parameter set failed to open the link. */
class ParamFailNotifier extends CalibrateNotifier {

	ParamFailNotifier(BluetoothCommManager manager, String message) {
		super(manager, message);
	}

	@Override
	void report(CalibrateCallBack callBack) {
		callBack.onCalibrateProgress(manager.calibrateProgress, manager.calibrateTotal, message);
	}
}
