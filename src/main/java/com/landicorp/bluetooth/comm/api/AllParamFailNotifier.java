/*
 * Reports the end of a calibration with no working parameter set by calling onCalibrateFail with
 * the given message on the notifier thread.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CalibrateCallBack;

/** No parameter set opened the link. */
class AllParamFailNotifier extends CalibrateNotifier {

	AllParamFailNotifier(BluetoothCommManager manager, String message) {
		super(manager, message);
	}

	@Override
	void report(CalibrateCallBack callBack) {
		callBack.onCalibrateFail(message);
	}
}
