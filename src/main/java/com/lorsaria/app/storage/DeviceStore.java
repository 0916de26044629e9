/*
 * Singleton that writes the chosen reader's name and identifier into the config SharedPreferences.
 * commit writes synchronously on the calling thread.
 */
package com.lorsaria.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.lorsaria.common.utils.UserParams;

/**
 * Keeps the card reader chosen last: its name and Bluetooth address, under the keys the device
 * maps use (pos_name, pos_address), in the config preferences.
 */
public class DeviceStore {

	private static DeviceStore instance;

	private SharedPreferences prefs;

	/**
	 * The application context is kept, so the singleton does not hold on to the activity that
	 * first asked for it.
	 */
	private DeviceStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(UserParams.CONFIG, Context.MODE_PRIVATE);
	}

	public static synchronized DeviceStore getInstance(Context context) {
		// Only the first call's context is used; later contexts are ignored.
		if (instance == null) {
			instance = new DeviceStore(context);
		}
		return instance;
	}

	public void saveDevice(DeviceInfo device) {
		prefs.edit().putString("pos_name", device.getName())
				.putString("pos_address", device.getIdentifier()).commit();
	}
}
