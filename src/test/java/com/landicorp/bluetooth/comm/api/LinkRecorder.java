/*
 * Implements CommunicationCallBack by counting sends and timeouts and keeping payloads and "code
 * description" error strings. Every method is synchronized because the link calls in on its own
 * threads.
 */
package com.landicorp.bluetooth.comm.api;

import com.landicorp.robert.comm.api.CommunicationCallBack;

import java.util.ArrayList;
import java.util.List;

/** What the link tells its callback; called on the link's threads. */
class LinkRecorder implements CommunicationCallBack
{
	final List<byte[]> received = new ArrayList<byte[]>();
	final List<String> errors = new ArrayList<String>();
	int sendOks;
	int timeouts;

	public synchronized void onError(int errorCode, String errorDesc)
	{
		errors.add(errorCode + " " + errorDesc);
	}

	public synchronized void onReceive(byte[] data)
	{
		received.add(data);
	}

	public synchronized void onSendOK()
	{
		sendOks++;
	}

	public synchronized void onTimeout()
	{
		timeouts++;
	}
}
