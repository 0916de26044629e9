/*
 * Passes the message it was built with to onCalibrateFail when the base notifier calls report.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CalibrateCallBack;

/** calibrateCommParameter was given no address. */
class IdentifiersNullNotifier extends CalibrateNotifier {

	IdentifiersNullNotifier(BluetoothCommManager manager, String message) {
		super(manager, message);
	}

	@Override
	void report(CalibrateCallBack callBack) {
		callBack.onCalibrateFail(message);
	}
}
