/*
 * Receives frames on its own looper and drives the manager's shared exchange state: ackReceived,
 * the two ack timers, the pending count, the download fields, and the conditions that wake blocked
 * senders. start must run before any frame is posted, because it publishes commHandler only once
 * the looper exists. endExchange and failExchange are also called from ExchangeTimeoutTask and
 * ExchangeFailThread, so every path finishes an exchange the same way.
 */
package com.landicorp.bluetooth.comm.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.landicorp.robert.comm.api.CommunicationCallBack;

/**
 * Acts on the frames the reader sends, delivered by unpackBluetoothFrame on commHandler:
 * <ul>
 * <li>ACK (65) of the frame sent: during an exchange (pending count 3) it is reported through
 * onSendOK and the answer is awaited; a download data part (downloadAborted) is done with it
 * (DOWNLOAD_SEND_OK). It ends a cancel (pending count 5) and a close (6).</li>
 * <li>NAK (78): the frame sent was refused, reported as onError(ERROR_IO) or DOWNLOAD_ERROR.</li>
 * <li>Data (68): acknowledged to the reader with an ACK of the same number, then given to the
 * callback's onReceive, or during a download appended to downloadRcvData (DOWNLOAD_RECEIVE).</li>
 * </ul>
 * Other frame types are logged only.
 */
class CtrlThread extends HandlerThread implements Handler.Callback {
	private static final String TAG = "CtrlThread";
	static final byte FRAME_DATA = 68;
	static final byte FRAME_ACK = 65;
	static final byte FRAME_NAK = 78;
	private final BluetoothCommManager manager;

	CtrlThread(BluetoothCommManager manager) {
		super("CtrlThread");
		this.manager = manager;
	}

	/** Starts the thread and makes commHandler deliver to it. */
	@Override
	public synchronized void start() {
		super.start();
		// getLooper waits until the thread's looper is ready, so the handler is never built
		// without one; commHandler is static, so the most recently started CtrlThread receives
		// every frame.
		BluetoothCommManager.commHandler = new Handler(getLooper(), this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj must be a BluetoothFrame; any other object makes this cast throw on this thread.
		BluetoothFrame frame = (BluetoothFrame) msg.obj;
		byte type = frame.getFrameType();
		Logger.d(TAG, "frame type=" + type + ",number=" + frame.getFrameNumber() + ",pending=" + manager.getPendingCount());
		if (type == FRAME_ACK) {
			onAck();
		} else if (type == FRAME_NAK) {
			onNak();
		} else if (type == FRAME_DATA) {
			onData(frame);
		} else {
			Logger.d(TAG, "frame type " + type + " ignored");
		}
		// Every message counts as handled, ignored frame types included.
		return true;
	}

	private void onAck() {
		// Set before the pending checks, so any ACK, even one outside an exchange, records that an
		// acknowledgement came.
		manager.ackReceived = true;
		cancelAckTimer();
		int pending = manager.getPendingCount();
		// Dropping from 3 to 2 tells ExchangeTimeoutTask that the ACK came and only the answer is
		// still missing.
		if (pending == 3) {
			manager.setPendingCount(2);
			// A download command with downloadAborted false gets no report here; it waits at
			// pending 2 for its answer, which onData delivers.
			if (manager.downloadFlag && manager.downloadAborted) {
				manager.downloadState = DownloadState.DOWNLOAD_SEND_OK;
				manager.downloadCondition.open();
				endExchange(manager);
			} else if (manager.callback != null && !manager.downloadFlag) {
				manager.callback.onSendOK();
			}
		} else if (pending == 5) {
			endExchange(manager);
		} else if (pending == 6) {
			manager.closeCompleted.open();
		}
	}

	private void onNak() {
		cancelAckTimer();
		int pending = manager.getPendingCount();
		// A NAK at any other pending count is ignored, except during a close, which it ends just
		// as an ACK would.
		if (pending == 3) {
			failExchange(manager, "the device refused the frame");
		} else if (pending == 6) {
			manager.closeCompleted.open();
		}
	}

	private void onData(BluetoothFrame frame) {
		// The ACK reuses the received frame's number; because that number is not negative,
		// PacketCodec.decode keeps it and leaves its own counter alone.
		BluetoothFrame ack = new BluetoothFrame(FRAME_ACK, null);
		ack.setFrameNumber(frame.getFrameNumber());
		ConnectionMonitor monitor = manager.connectionMonitor;
		// With no connection monitor the reader gets no ACK, but the data is still delivered
		// below.
		if (monitor != null) {
			monitor.send(PacketCodec.decode(ack).getData());
		}
		byte[] data = frame.getDataBytes();
		if (manager.downloadFlag) {
			// Copies only what fits in downloadRcvData; for example, 10 bytes arriving with 4
			// bytes of room copy 4 and drop 6, and downloadIndex stops at the array's end.
			int count = Math.min(data.length, manager.downloadRcvData.length - manager.downloadIndex);
			System.arraycopy(data, 0, manager.downloadRcvData, manager.downloadIndex, count);
			manager.downloadIndex += count;
			manager.downloadState = DownloadState.DOWNLOAD_RECEIVE;
			// The state is set before the condition opens, so the woken download thread reads
			// DOWNLOAD_RECEIVE.
			manager.downloadCondition.open();
		} else {
			CommunicationCallBack cb = manager.callback;
			if (cb != null) {
				cb.onReceive(data);
			}
		}
		// Data that arrives outside an exchange is delivered without touching the timers or the
		// pending count.
		if (manager.exchangeInProgress) {
			endExchange(manager);
		}
	}

	private void cancelAckTimer() {
		if (manager.ackTimer != null) {
			manager.ackTimer.cancel();
			manager.ackTimer = null;
		}
	}

	/**
	 * The exchange in progress is over: its timers stop, the pending count goes back to 2 and the
	 * caller blocked in exchangeData or sendData is released.
	 */
	static void endExchange(BluetoothCommManager manager) {
		// Both timers are cancelled and set to null, so the next exchange starts with neither
		// armed.
		if (manager.ackTimer != null) {
			manager.ackTimer.cancel();
			manager.ackTimer = null;
		}
		if (manager.ackTimer2 != null) {
			manager.ackTimer2.cancel();
			manager.ackTimer2 = null;
		}
		// The state is reset before closeCondition opens, so the released caller already sees the
		// exchange as over.
		manager.resetConnectionState();
		manager.closeCondition.open();
	}

	/**
	 * The exchange in progress failed: a download learns it through DOWNLOAD_ERROR, any other
	 * exchange through the callback's onError(ERROR_IO).
	 */
	static void failExchange(BluetoothCommManager manager, String reason) {
		Logger.e(TAG, reason);
		// Only one party hears of the failure: the download thread when downloadFlag is set,
		// otherwise the callback; if neither applies, only the log records it.
		if (manager.downloadFlag) {
			manager.downloadState = DownloadState.DOWNLOAD_ERROR;
			manager.downloadCondition.open();
		} else if (manager.callback != null) {
			manager.callback.onError(BluetoothCommManager.ERROR_IO, reason);
		}
		endExchange(manager);
	}
}
