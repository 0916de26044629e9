/*
 * Stand-in for the reader maker's com.landicorp.robert.comm.control.CommController (outside code,
 * absent from the project): the audio-jack link to a reader, as AudioCommAdapter drives it.
 */
package com.landicorp.robert.comm.control;

import android.content.Context;

import com.landicorp.param.AudioParam;

public interface CommController {

	/** Events of the link; they come on the link's own thread, never inside the call that caused them. */
	interface CommCallback {
		void onCancel(byte[] errmsg);

		void onData(byte[] buf);

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onError(int errcode, String errmsg);

		void onMessage(byte[] buf);

		void onParameter(byte[] buf);

		void onSend(byte sendType);

		void onShutdown(byte[] buf);
	}

	/** @return 0 when the link is open with param */
	int open(AudioParam param, Context context, CommCallback callback);

	boolean isOpened();

	/** @return 0 when data went out; the reader's answer comes through onData */
	int sendData(byte[] data);

	/** @return 0 when the link parameters went out; the reader's answer comes through onParameter */
	int sendParameter();
}
