/*
 * Frame parsing runs on this thread's looper, so the reads posted to readHandler are parsed one at
 * a time in arrival order. A parse error resets all the shared framing state.
 */
package com.landicorp.bluetooth.comm.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Runs unpackBluetoothFrame on the bytes ConnectionMonitor reads, one read per message on
 * readHandler. A frame that breaks the format is dropped: the parser starts again at STX.
 */
class UnpackDataThread extends HandlerThread implements Handler.Callback {
	private static final String TAG = "UnpackDataThread";
	private final BluetoothCommManager manager;

	UnpackDataThread(BluetoothCommManager manager) {
		super("UnpackDataThread");
		this.manager = manager;
	}

	/** Starts the thread and makes readHandler deliver to it. */
	@Override
	public synchronized void start() {
		super.start();
		// getLooper waits until the started thread has its looper, so readHandler is set only once
		// it can deliver. Nothing reaches this thread before start.
		manager.readHandler = new Handler(getLooper(), this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			manager.unpackBluetoothFrame((byte[]) msg.obj, msg.arg1);
		} catch (RuntimeException e) {
			// A wrapped cause is logged in place of its wrapper, with its error code when it is a
			// FrameException.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			Logger.e(TAG, "frame dropped: " + cause.getMessage()
					+ (cause instanceof FrameException ? ",code=" + ((FrameException) cause).getErrorCode() : ""));
			// The reset runs under queueLock, so no other thread sees the queues and parser state
			// half cleared. The next byte must start a fresh frame at STX with sequence number 0.
			synchronized (manager.queueLock) {
				manager.frameState = FrameState.STX;
				manager.sendQueue.clear();
				manager.receiveQueue.clear();
				manager.packetBuffer = new PacketBuffer();
				manager.sequenceNumber = 0;
			}
		}
		return true;
	}
}
