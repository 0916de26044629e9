/*
 * Stand-in for the reader maker's com.landicorp.robert.comm.api.CalibrateCallBack (outside code,
 * absent from the project): told how CommunicationManagerBase.calibrateCommParameter goes. Written
 * from its callers, BluetoothCommManager's calibration notifiers.
 */
package com.landicorp.robert.comm.api;

public interface CalibrateCallBack {

	/** A parameter set is being tried or has failed; progress of total is the share done. */
	void onCalibrateProgress(double progress, double total, String message);

	/** A parameter set opened the link. */
	void onCalibrateSuccess(String message);

	/** The calibration ended without a working parameter set, or could not start. */
	void onCalibrateFail(String message);
}
