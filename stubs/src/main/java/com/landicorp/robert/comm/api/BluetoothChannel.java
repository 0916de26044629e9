/*
 * Stand-in for the reader maker's Bluetooth channel (outside code), handed out by
 * CommunicationManagerBase.getInstance until the project's own BluetoothCommManager takes its place.
 * A plain link: it opens any valid Bluetooth address and carries data nowhere (the reader's side of
 * each call is played by the BasicReader stand-in).
 */
package com.landicorp.robert.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.device.DeviceOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

class BluetoothChannel extends CommunicationManagerBase {
	/** Returned by an open or exchange that fails, and given to DownloadCallback.onError. */
	static final int ERROR_GENERAL = -1;
	private static final int DOWNLOAD_BLOCK = 4096;
	private static BluetoothChannel instance;

	private String connectedAddress;
	private CommunicationCallBack callback;

	static synchronized BluetoothChannel getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothChannel();
		}
		return instance;
	}

	@Override
	public int openDevice(String identifier) {
		return openDevice(identifier, null, CommunicationMode.MODE_MASTERSLAVE);
	}

	@Override
	public int openDevice(String identifier, DeviceOption option) {
		return openDevice(identifier);
	}

	@Override
	public int openDevice(String identifier, CommunicationCallBack callback) {
		return openDevice(identifier, callback, CommunicationMode.MODE_MASTERSLAVE);
	}

	@Override
	public synchronized int openDevice(String identifier, CommunicationCallBack callback, CommunicationMode mode) {
		if (identifier == null || !BluetoothAdapter.checkBluetoothAddress(identifier)) {
			return ERROR_GENERAL;
		}
		this.connectedAddress = identifier;
		this.callback = callback;
		return 0;
	}

	@Override
	public int openDevice(String identifier, DeviceOption option, CommunicationCallBack callback,
			CommunicationMode mode) {
		return openDevice(identifier, callback, mode);
	}

	/** No pairing happens on this link, so the PIN is not needed. */
	@Override
	public int openDeviceWithSetpin(String identifier, String pinCode, CommunicationCallBack callback) {
		return openDevice(identifier, callback);
	}

	@Override
	public int openDeviceWithSetpin(String identifier, String pinCode, CommunicationCallBack callback,
			CommunicationMode mode) {
		return openDevice(identifier, callback, mode);
	}

	/** An open ends before it returns, so there is none to break. */
	@Override
	public void breakOpenProcess() {
	}

	@Override
	public synchronized void closeDevice() {
		connectedAddress = null;
	}

	@Override
	public synchronized void closeResource() {
		connectedAddress = null;
		callback = null;
	}

	@Override
	public synchronized boolean isConnected() {
		return connectedAddress != null;
	}

	@Override
	public int exchangeData(List<Byte> data, long timeout) {
		return exchangeData(data, timeout, callback);
	}

	@Override
	public int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callback) {
		if (!isConnected() || data == null) {
			return ERROR_GENERAL;
		}
		if (callback != null) {
			callback.onSendOK();
		}
		return 0;
	}

	/** An exchange ends before it returns, so there is none to cancel. */
	@Override
	public int cancelExchange() {
		return 0;
	}

	/** Sends the file in 4 KB blocks, telling callback the bytes sent after each. */
	@Override
	public void downLoad(String filePath, DownloadCallback callback) {
		if (!isConnected() || filePath == null) {
			callback.onError(ERROR_GENERAL);
			return;
		}
		File file = new File(filePath);
		int total = (int) file.length();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] block = new byte[DOWNLOAD_BLOCK];
			int sent = 0;
			int read;
			while ((read = in.read(block)) > 0) {
				sent += read;
				callback.onProgress(sent, total);
			}
		} catch (IOException e) {
			callback.onError(ERROR_GENERAL);
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		callback.onSuccess();
	}

	@Override
	public void newDownload(String filePath, DownloadCallback callback) {
		downLoad(filePath, callback);
	}

	/** A download ends before it returns, so there is none to cancel. */
	@Override
	public void cancelDownload() {
	}

	/** Calibration serves the audio link; a Bluetooth link has none. */
	@Override
	public boolean calibrateCommParameter(String identifier, CalibrateCallBack callback) {
		return false;
	}

	@Override
	public void stopCalibrate() {
	}
}
