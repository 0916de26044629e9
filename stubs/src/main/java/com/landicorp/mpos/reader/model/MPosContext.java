/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.MPosContext (outside code, absent
 * from the project): the app context the reader was set up with.
 */
package com.landicorp.mpos.reader.model;

import android.content.Context;

public class MPosContext {
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
