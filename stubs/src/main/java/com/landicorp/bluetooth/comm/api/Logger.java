/*
 * Stand-in for the reader maker's com.landicorp.bluetooth.comm.api.Logger (outside code, absent from
 * the project): the reader link's log, written to the Android log. Debug-level lines only while
 * debugging is on (AbstractReader.setDebugEnabled); errors always.
 */
package com.landicorp.bluetooth.comm.api;

import android.util.Log;

public class Logger {
	private static boolean debugEnabled = false;

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void d(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}

	public static void debug(String tag, String message) {
		d(tag, message);
	}

	/** Counts and timings. */
	public static void amount(String tag, String message) {
		d(tag, message);
	}

	/** Changes of the link's state. */
	public static void status(String tag, String message) {
		d(tag, message);
	}

	public static void info(String tag, String message) {
		if (debugEnabled) {
			Log.i(tag, message);
		}
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void error(String tag, String message) {
		e(tag, message);
	}
}
