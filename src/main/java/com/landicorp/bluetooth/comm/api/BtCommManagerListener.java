/*
 * Holds the DownloadCallback given at construction and routes each state report to onError or
 * onProgress; with a null callback, reports are only logged.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * The download notifier threads' reports, passed on to the DownloadCallback of the running download
 * (getBtCommManagerListener). A state of -3 is a failure (code = status code) and reaches onError
 * as DOWNLOAD_ERROR_CODE, or as the exception's code (CODE_F, a timeout) when one comes with it. Any
 * other state is the 0-based index of the frame just sent (code = frame count) and reaches
 * onProgress counted from 1, as download() counts.
 */
class BtCommManagerListener {
	private final DownloadCallback callback;

	BtCommManagerListener(DownloadCallback callback) {
		this.callback = callback;
	}

	void onDownloadStateChanged(int state, int code, String message) {
		Logger.d("BluetoothCommManager", "download state=" + state + ",code=" + code + "," + message);
		if (callback == null) {
			return;
		}
		// Any negative state, not only -3, counts as a failure; the status code and message go
		// only to the log.
		if (state < 0) {
			callback.onError(BluetoothCommManager.DOWNLOAD_ERROR_CODE);
		} else {
			// For example, state 0 with code 10 reports progress 1 of 10.
			callback.onProgress(state + 1, code);
		}
	}

	void onDownloadStateChanged(int state, int code, String message, CommException exception) {
		Logger.d("BluetoothCommManager", "download state=" + state + ",code=" + code + "," + message + "," + exception.getMessage());
		if (callback != null) {
			// The exception's own code is reported in place of DOWNLOAD_ERROR_CODE, and state and
			// code are only logged.
			callback.onError(exception.getErrorCode());
		}
	}
}
