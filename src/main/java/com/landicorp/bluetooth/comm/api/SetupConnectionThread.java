/*
 * Connects to the reader on a worker thread and hands the result back through manager fields:
 * connectionMonitor, setupConnectionSuccess, then connectCondition. cancel or abort can arrive
 * from another thread; the volatile cancelled flag and socket let run notice it at each check and
 * stop without setting those fields.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Connects the RFCOMM socket to the reader while an open waits on connectCondition. The socket
 * method and the pause before connecting come from the manager's parameters (or the test set of
 * setTestBluetoothParameter while test mode is on). On success the socket goes to a new
 * ConnectionMonitor and setupConnectionSuccess is set; either way connectCondition is opened, unless
 * the open was given up (cancel, abort) meanwhile.
 */
class SetupConnectionThread extends Thread {
	private static final String TAG = "SetupConnectionThread";
	private final BluetoothCommManager manager;
	private final BluetoothDevice device;
	private volatile BluetoothSocket socket;
	private volatile boolean cancelled = false;

	SetupConnectionThread(BluetoothCommManager manager, BluetoothDevice device) {
		super("SetupConnectionThread");
		this.manager = manager;
		this.device = device;
	}

	@Override
	public void run() {
		short rfCommMethod;
		short sleepTime;
		if (BluetoothCommManager.isTestMode()) {
			rfCommMethod = BluetoothCommManager.getTestRfCommMethod();
			sleepTime = BluetoothCommManager.getTestSleepTime();
		} else {
			rfCommMethod = manager.commParams.XCP_getRfCommMethod();
			sleepTime = manager.commParams.XCP_getSleepTime();
		}
		Logger.d(TAG, "connect " + device.getAddress() + ",rfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime);
		try {
			// A sleepTime of 0 or less skips the pause. An interrupt during the pause lands in the
			// catch below and counts as a failed connect.
			if (sleepTime > 0) {
				Thread.sleep(sleepTime);
			}
			socket = createSocket(rfCommMethod);
			// A cancel during the pause or socket creation found no socket to close, so it is
			// checked here before connecting.
			if (cancelled) {
				return;
			}
			socket.connect();
		} catch (Exception e) {
			Logger.e(TAG, "connect failed: " + e);
			// A cancel also lands here, since closing the socket makes connect() throw; cancelled
			// then leaves the result fields alone.
			closeSocket();
			if (!cancelled) {
				manager.setupConnectionSuccess = false;
				manager.connectCondition.open();
			}
			return;
		}
		if (cancelled) {
			closeSocket();
			return;
		}
		try {
			// The monitor is stored and started before setupConnectionSuccess and open(), so the
			// woken open finds it in place.
			manager.connectionMonitor = new ConnectionMonitor(manager, socket);
		} catch (IOException e) {
			Logger.e(TAG, "socket streams: " + e);
			closeSocket();
			manager.setupConnectionSuccess = false;
			manager.connectCondition.open();
			return;
		}
		manager.connectionMonitor.start();
		manager.setupConnectionSuccess = true;
		manager.connectCondition.open();
	}

	private BluetoothSocket createSocket(short rfCommMethod) throws Exception {
		// 2 makes an insecure SPP socket, 3 calls createRfcommSocket on channel 1 by reflection,
		// and any other value makes a secure SPP socket. A reflection failure throws into run's
		// catch.
		if (rfCommMethod == 2) {
			return device.createInsecureRfcommSocketToServiceRecord(BluetoothCommManager.SPP_UUID);
		}
		if (rfCommMethod == 3) {
			return (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 1);
		}
		return device.createRfcommSocketToServiceRecord(BluetoothCommManager.SPP_UUID);
	}

	/** Gives the connect up: closes the socket, which ends a connect() still waiting. */
	void cancel() {
		cancelled = true;
		closeSocket();
	}

	/** Same as cancel, for the close paths that end an open. */
	void abort() {
		cancel();
	}

	private void closeSocket() {
		BluetoothSocket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Logger.d(TAG, "close: " + e);
			}
		}
	}
}
