/*
 * Stand-in for the reader maker's audio-jack controller com.landicorp.robert.comm.control.CCommControllerEx
 * (outside code, absent from the project). A plain reader on the jack: it opens with any parameters,
 * answers the parameter frame with the parameters it got and echoes each data frame, each answer
 * from a thread of its own.
 */
package com.landicorp.robert.comm.control;

import android.content.Context;

import com.landicorp.param.AudioParam;

public class CCommControllerEx implements CommController {
	/** Returned by a send on a link that is not open. */
	public static final int ERROR_NOT_OPENED = -7;

	private AudioParam param;
	private CommCallback callback;

	@Override
	public synchronized int open(AudioParam param, Context context, CommCallback callback) {
		if (param == null || callback == null) {
			return -1;
		}
		this.param = param.copy();
		this.callback = callback;
		return 0;
	}

	@Override
	public synchronized boolean isOpened() {
		return callback != null;
	}

	@Override
	public synchronized int sendData(byte[] data) {
		if (!isOpened()) {
			return ERROR_NOT_OPENED;
		}
		new Thread(new ControllerReply(callback, ControllerReply.DATA, data.clone())).start();
		return 0;
	}

	@Override
	public synchronized int sendParameter() {
		if (!isOpened()) {
			return ERROR_NOT_OPENED;
		}
		byte[] frame = new byte[] { (byte) (param.getBlockSize() >> 8), (byte) param.getBlockSize(),
				(byte) (param.getWaitStep() >> 8), (byte) param.getWaitStep() };
		new Thread(new ControllerReply(callback, ControllerReply.PARAMETER, frame)).start();
		return 0;
	}
}
