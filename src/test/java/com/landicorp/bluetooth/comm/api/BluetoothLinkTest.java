/*
 * Drives one Bluetooth session through CommunicationManagerBase: open to a fixed address, one data
 * exchange that the FakeReader acknowledges and answers, a second one it leaves unanswered, then
 * close. A FakeReader thread sits on the far end of Robolectric's shadow socket and queues each
 * frame the phone writes. LinkRecorder collects what the link reports back. A ClockAdvancer runs
 * around every test, so the link's timed waits on the frozen Robolectric clock can expire.
 */
package com.landicorp.bluetooth.comm.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Bluetooth channel of CommunicationManagerBase over Robolectric's socket, a FakeReader at the far end. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest
{
	/**
	 * The same address opens the link and is named in the disconnect broadcast sent before the
	 * close.
	 */
	private static final String READER = "00:11:22:AA:BB:CC";

	/**
	 * One clock thread per test instance, started before and stopped after each test.
	 */
	private final ClockAdvancer clock = new ClockAdvancer();

	@Before
	public void clockRunning()
	{
		clock.start();
	}

	@After
	public void clockStopped()
	{
		clock.finish();
	}

	@Test
	public void opensExchangesFramesWithTheReaderAndCloses() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		CommunicationManagerBase link = CommunicationManagerBase.getInstance(DeviceInfo.CHANNEL_BLUETOOTH, app);
		// the manager is one for the whole run: close a link an earlier test left open
		link.closeDevice();
		// the manager keeps the adapter of the test that built it
		shadowOf(((BluetoothCommManager) link).defaultAdapter).setEnabled(true);
		// Robolectric hands every device the same socket
		BluetoothSocket socket = adapter.getRemoteDevice(READER).createRfcommSocketToServiceRecord(BluetoothCommManager.SPP_UUID);
		// The reader thread is started before openDevice, so it is already reading when the phone
		// writes its first frame.
		FakeReader reader = new FakeReader(shadowOf(socket));
		reader.start();
		LinkRecorder recorder = new LinkRecorder();

		assertEquals(0, link.openDevice(READER, recorder, CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE));
		assertTrue(link.isConnected());

		// FakeReader answers only the first data frame, so this is the one exchange that gets an
		// ACK and an answer; the two bytes go out as one frame of type 68.
		assertEquals(0, link.exchangeData(bytes(0x1A, 0x2B), 5000, recorder));
		BluetoothFrame sent = reader.frames.poll(5, TimeUnit.SECONDS);
		assertEquals(68, sent.getFrameType());
		assertArrayEquals(new byte[] { 0x1A, 0x2B }, sent.getDataBytes());
		assertEquals(1, recorder.sendOks);
		assertEquals(1, recorder.received.size());
		assertArrayEquals(FakeReader.ANSWER, recorder.received.get(0));
		// the phone acknowledges the answer under the answer's number
		BluetoothFrame ack = reader.frames.poll(5, TimeUnit.SECONDS);
		// 65 is the ACK type FakeReader uses as well; number 7 is the number FakeReader gave its
		// answer frame, not the number of the phone's data frame.
		assertEquals(65, ack.getFrameType());
		assertEquals(7, ack.getFrameNumber());

		// the reader now stays silent: the exchange ends with no ACK
		assertEquals(0, link.exchangeData(bytes(0x3C), 2000, recorder));
		// The silent reader shows as one onTimeout, with no further onReceive and no onError; the
		// 2 s limit passes only because ClockAdvancer moves the clock.
		assertEquals(1, recorder.timeouts);
		assertEquals(1, recorder.received.size());
		assertEquals(Collections.<String>emptyList(), recorder.errors);

		// the close waits (at most 3 s) for the system's ACL disconnect broadcast, which Robolectric
		// does not send
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(READER)));
		link.closeDevice();
		assertFalse(link.isConnected());
		// The reader is stopped only after the close, so its failing read happens with finished
		// set and is not thrown.
		reader.finish();
	}

	/**
	 * Boxes each int as a Byte from its low 8 bits, since exchangeData takes a List<Byte>; 0x1A
	 * stays 0x1A, while 0x90 would become -112.
	 */
	private static List<Byte> bytes(Integer... values)
	{
		Byte[] list = new Byte[values.length];
		for (int i = 0; i < values.length; i++) {
			list[i] = Byte.valueOf(values[i].byteValue());
		}
		return Arrays.asList(list);
	}
}
