/*
 * Keeps "name identifier" for each Bluetooth device found, ignoring other channels, and counts
 * discoverComplete calls. Duplicates are kept, so a repeated report would show in the list.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** What a device search reports: "name address" per device found, and how often it ended. */
class SearchRecorder implements CommunicationManagerBase.DeviceSearchListener
{
	final List<String> found = new ArrayList<String>();
	int completed;

	public void discoverOneDevice(DeviceInfo deviceInfo)
	{
		if (deviceInfo.getDevChannel() == DeviceInfo.CHANNEL_BLUETOOTH) {
			found.add(deviceInfo.getName() + " " + deviceInfo.getIdentifier());
		}
	}

	public void discoverComplete()
	{
		completed++;
	}
}
