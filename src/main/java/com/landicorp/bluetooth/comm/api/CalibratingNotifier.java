/*
 * Reports that a calibration was refused because one is already running, through onCalibrateFail
 * with the given message.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CalibrateCallBack;

/** A calibration already runs. */
class CalibratingNotifier extends CalibrateNotifier {

	CalibratingNotifier(BluetoothCommManager manager, String message) {
		super(manager, message);
	}

	@Override
	void report(CalibrateCallBack callBack) {
		callBack.onCalibrateFail(message);
	}
}
