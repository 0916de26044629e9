/*
 * Stand-in for the reader maker's com.landicorp.robert.comm.control.CommLogger (outside code, absent
 * from the project): the audio link's log, written to the Android log under the log's name.
 */
package com.landicorp.robert.comm.control;

import android.util.Log;

public class CommLogger {
	private static CommLogger instance;

	public static synchronized CommLogger getInstance() {
		if (instance == null) {
			instance = new CommLogger();
		}
		return instance;
	}

	public void log(String logName, String message) {
		Log.d(logName, message);
	}
}
