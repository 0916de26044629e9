/*
 * Receives communication events from the device link and reposts each one onto the reader's
 * main-thread handler. The AbstractReader hooks and reportError therefore run on the main looper,
 * not on the link's thread.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.mpos.util.StringUtil;
import com.landicorp.robert.comm.api.CommunicationCallBack;

class ReaderCallback implements CommunicationCallBack{
	final AbstractReader reader;

	ReaderCallback(AbstractReader r) {
		reader = r;
	}

	/**
	 * Progress data is routed to handleSentData.
	 */
	public void onProgress(final byte[] data){
		this.reader.mainHandler.post(new Runnable() {

			@Override
			public void run() {
				reader.handleSentData(data);
			}
		});
	}

	@Override
	public void onError(final int errorCode, final String errorDesc) {
		if (reader.debugEnabled) {
			Log.e("arg0==", String.valueOf(errorCode));
		}

		// Codes 12 and 13 are dropped and never reach reportError. Every other code is reported on
		// the main thread with its description.
		if (errorCode != 12 && errorCode != 13) {
			this.reader.mainHandler.post(new Runnable() {

				@Override
				public void run() {
					reader.reportError(errorCode, errorDesc);
				}
			});
		}
	}

	@Override
	public void onReceive(final byte[] data) {
		if (reader.debugEnabled) {
			Log.d("AbstractReader", "Recv Data from M35:" + StringUtil.bytesToHexString(data, data.length));
		}

		this.reader.mainHandler.post(new Runnable() {

			@Override
			public void run() {
					reader.handleReceivedData(data);
			}
		});
	}

	@Override
	public void onSendOK() {
		this.reader.mainHandler.post(new Runnable() {

			@Override
			public void run() {
				reader.onSendOk();
			}
		});
	}

	@Override
	public void onTimeout() {
		this.reader.mainHandler.post(new Runnable() {

			@Override
			public void run() {
				reader.onTimeout();
			}
		});
	}

}
