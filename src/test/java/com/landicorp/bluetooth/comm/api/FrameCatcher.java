/*
 * A main-looper Handler that stores each message's obj as a BluetoothFrame; frames appear only
 * once the looper is idled.
 */
package com.landicorp.bluetooth.comm.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** Stands as commHandler: keeps the frames unpackBluetoothFrame hands on. */
class FrameCatcher extends Handler
{
	final List<BluetoothFrame> frames = new ArrayList<BluetoothFrame>();

	FrameCatcher()
	{
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg)
	{
		frames.add((BluetoothFrame) msg.obj);
	}
}
