/*
 * Reports the stopped calibration through onCalibrateFail with the message, so the caller sees a
 * stop as a failure.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CalibrateCallBack;

/** stopCalibrate ended the calibration. */
class StopCalibrateNotifier extends CalibrateNotifier {

	StopCalibrateNotifier(BluetoothCommManager manager, String message) {
		super(manager, message);
	}

	@Override
	void report(CalibrateCallBack callBack) {
		callBack.onCalibrateFail(message);
	}
}
