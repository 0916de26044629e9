/*
 * Stand-in for the reader maker's com.landicorp.robert.comm.api.CommunicationManagerBase (outside
 * code, absent from the project): the link to a reader, one subclass per channel; the Bluetooth
 * channel is the project's own BluetoothCommManager. Written from its callers (AbstractReader,
 * ReaderHandler, ChooseBluActivity) and from the methods BluetoothCommManager overrides.
 */
package com.landicorp.robert.comm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.bluetooth.comm.api.BluetoothCommManager;
import com.landicorp.bluetooth.comm.api.Logger;
import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.device.DeviceOption;

import java.util.List;

public abstract class CommunicationManagerBase {

	/** MODE_MASTERSLAVE: the reader only answers; MODE_DUPLEX: it may also send on its own (through the open's callback). */
	public enum CommunicationMode {
		MODE_MASTERSLAVE, MODE_DUPLEX
	}

	/** Told of each reader a search finds, then once that the search has ended. */
	public interface DeviceSearchListener {
		void discoverOneDevice(DeviceInfo deviceInfo);

		void discoverComplete();
	}

	private static Handler searchHandler;
	private static BondedDeviceSearch search;

	/**
	 * The channel that reaches devices of devChannel: for DeviceInfo.CHANNEL_BLUETOOTH the
	 * project's BluetoothCommManager; null for a channel this build has none for.
	 */
	public static CommunicationManagerBase getInstance(int devChannel, Context context) {
		if (devChannel == DeviceInfo.CHANNEL_BLUETOOTH) {
			return BluetoothCommManager.getInstance(context);
		}
		return null;
	}

	/**
	 * Searches for Bluetooth readers: the devices bonded to this phone are reported first (on the
	 * main thread, after this call returns), then those BluetoothCommManager.startDiscovery2 finds;
	 * each device once. discoverComplete comes when the adapter ends the discovery or
	 * millisecTimeoutForStop has passed, or after the bonded devices when the discovery cannot
	 * start. A new search
	 * replaces one still pending. isAutoStopByFound and isAutoMatchVp are not used.
	 */
	public static void searchDevices(DeviceSearchListener listener, boolean isAutoStopByFound,
			boolean isAutoMatchVp, long millisecTimeoutForStop, Context context) {
		stopSearchDevices();
		if (listener == null) {
			return;
		}
		SearchReport report = new SearchReport(listener);
		int result = BluetoothCommManager.getInstance(context).startDiscovery2(report, millisecTimeoutForStop, context);
		if (result != 0) {
			Logger.e("CommunicationManagerBase", "discovery not started: " + result);
		}
		synchronized (CommunicationManagerBase.class) {
			searchHandler = new Handler(Looper.getMainLooper());
			search = new BondedDeviceSearch(report, result != 0);
			searchHandler.post(search);
		}
	}

	/** Stops a running search: drops a bonded report not yet made, stops the discovery. */
	public static void stopSearchDevices() {
		synchronized (CommunicationManagerBase.class) {
			if (search != null) {
				searchHandler.removeCallbacks(search);
				search = null;
			}
		}
		BluetoothCommManager manager = BluetoothCommManager.getInstance();
		if (manager != null) {
			manager.stopDiscovery2();
		}
	}

	/** @return 0 when the device is open */
	public abstract int openDevice(String identifier);

	public abstract int openDevice(String identifier, DeviceOption option);

	public abstract int openDevice(String identifier, CommunicationCallBack callback);

	public abstract int openDevice(String identifier, CommunicationCallBack callback, CommunicationMode mode);

	public abstract int openDevice(String identifier, DeviceOption option, CommunicationCallBack callback,
			CommunicationMode mode);

	public abstract int openDeviceWithSetpin(String identifier, String pinCode, CommunicationCallBack callback);

	public abstract int openDeviceWithSetpin(String identifier, String pinCode, CommunicationCallBack callback,
			CommunicationMode mode);

	/** Ends an open still in progress. */
	public abstract void breakOpenProcess();

	public abstract void closeDevice();

	public abstract void closeResource();

	public abstract boolean isConnected();

	/** @return 0 when the data went out; the answer comes through the callback of the open. */
	public abstract int exchangeData(List<Byte> data, long timeout);

	/** @return 0 when the data went out; the answer comes through callback. */
	public abstract int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callback);

	public abstract int cancelExchange();

	public abstract void downLoad(String filePath, DownloadCallback callback);

	public abstract void newDownload(String filePath, DownloadCallback callback);

	public abstract void cancelDownload();

	public abstract boolean calibrateCommParameter(String identifier, CalibrateCallBack callback);

	public abstract void stopCalibrate();
}
