/*
 * Application subclass that keeps the application context in a static field once the process
 * starts.
 */
package com.lorsaria.app;

import android.app.Application;
import android.content.Context;

public class DemoApp extends Application {
	private static Context appContext;
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();
	}
}
