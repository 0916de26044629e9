/*
 * Owns one BluetoothSocket: the constructor takes its streams, run loops on blocking reads until
 * cancel, and send writes on the caller's thread. cancel sets the flag before closing the socket,
 * so the read that fails from that close is not reported as a lost link.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The open link: reads what the reader sends and hands each read to UnpackDataThread (readHandler,
 * message 0 with the bytes and their count), and writes the frames the manager sends. A link that
 * breaks while nobody closes it is reported like a failed send (ExchangeFailThread).
 */
class ConnectionMonitor extends Thread {
	private static final String TAG = "ConnectionMonitor";
	private final BluetoothCommManager manager;
	private final BluetoothSocket socket;
	private final InputStream in;
	private final OutputStream out;
	private volatile boolean cancelled = false;

	ConnectionMonitor(BluetoothCommManager manager, BluetoothSocket socket) throws IOException {
		super("ConnectionMonitor");
		this.manager = manager;
		this.socket = socket;
		this.in = socket.getInputStream();
		this.out = socket.getOutputStream();
		setDaemon(true);
	}

	@Override
	public void run() {
		// The buffer size is read once at start, so later changes to readBufferSize do not affect
		// a running monitor.
		byte[] buffer = new byte[manager.readBufferSize];
		while (!cancelled) {
			int count;
			try {
				count = in.read(buffer);
			} catch (IOException e) {
				// A read error is treated like end of stream.
				count = -1;
			}
			if (count < 0) {
				if (!cancelled) {
					Logger.e(TAG, "link lost");
					new ExchangeFailThread(manager).start();
				}
				return;
			}
			byte[] data = new byte[count];
			// Each read gets its own copy, because buffer is reused by the next read while the
			// handler may still hold the message.
			System.arraycopy(buffer, 0, data, 0, count);
			Handler handler = manager.readHandler;
			if (handler != null) {
				// what is 0, arg1 is the byte count, arg2 is 0 and obj is the copied bytes.
				handler.obtainMessage(0, count, 0, data).sendToTarget();
			} else {
				Logger.e(TAG, count + " bytes read before the unpack thread runs, dropped");
			}
		}
	}

	/** Writes the bytes of one frame; a failed write is reported through ExchangeFailThread. */
	void send(byte[] data) {
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Logger.e(TAG, "send failed: " + e);
			new ExchangeFailThread(manager).start();
		}
	}

	/** Stops reading and closes the link. */
	void cancel() {
		cancelled = true;
		try {
			socket.close();
		} catch (IOException e) {
			Logger.d(TAG, "close: " + e);
		}
	}

	/** Same as cancel, for closeDevice and closeResource. */
	void abort() {
		cancel();
	}
}
