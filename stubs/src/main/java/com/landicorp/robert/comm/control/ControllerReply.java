/*
 * Part of the stand-in for the reader maker's CCommControllerEx (outside code, absent from the
 * project): one answer of the reader on the jack, given to the link's callback.
 */
package com.landicorp.robert.comm.control;

class ControllerReply implements Runnable {
	static final int PARAMETER = 0;
	static final int DATA = 1;

	private final CommController.CommCallback callback;
	private final int kind;
	private final byte[] frame;

	ControllerReply(CommController.CommCallback callback, int kind, byte[] frame) {
		this.callback = callback;
		this.kind = kind;
		this.frame = frame;
	}

	@Override
	public void run() {
		if (kind == PARAMETER) {
			callback.onParameter(frame);
		} else {
			callback.onData(frame);
		}
	}
}
