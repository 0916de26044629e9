/*
 * Reports calibration success through onCalibrateSuccess with the message; unlike the progress
 * notifiers it passes no counts.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CalibrateCallBack;

/** A parameter set opened the link: the calibration succeeded. */
class ParamOkNotifier extends CalibrateNotifier {

	ParamOkNotifier(BluetoothCommManager manager, String message) {
		super(manager, message);
	}

	@Override
	void report(CalibrateCallBack callBack) {
		callBack.onCalibrateSuccess(message);
	}
}
