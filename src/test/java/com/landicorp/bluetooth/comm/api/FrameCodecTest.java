/*
 * Checks the frame codec in both directions against one wire image. PacketCodec.decode must
 * produce WIRE from a BluetoothFrame. unpackBluetoothFrame must rebuild that frame from WIRE, even
 * when it arrives split, and must refuse it with a specific FrameException code when one byte is
 * altered. Each test first resets the shared manager's parser state and points the static
 * commHandler at a FrameCatcher. The handler is cleared afterwards, so later tests post nothing
 * into it.
 */
package com.landicorp.bluetooth.comm.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The link's frame: STX, type, number, length, data, LRC (XOR of type through data), ETX; packed by
 * PacketCodec, unpacked by BluetoothCommManager.unpackBluetoothFrame.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameCodecTest
{
	/** a data frame (68) numbered 0x012C carrying 01 02 03 */
	private static final byte[] WIRE = { 2, 68, 0x01, 0x2C, 0x00, 0x03, 1, 2, 3, 0x6A, 3 };

	private BluetoothCommManager manager;
	private final FrameCatcher catcher = new FrameCatcher();

	@Before
	public void freshParser()
	{
		// The manager is one instance for the whole run, so its state is reset rather than
		// rebuilt.
		manager = BluetoothCommManager.getInstance(RuntimeEnvironment.getApplication());
		// Parser state left by an earlier test would make the next bytes be read mid-frame.
		resetParser();
		BluetoothCommManager.commHandler = catcher;
	}

	@After
	public void noHandler()
	{
		BluetoothCommManager.commHandler = null;
	}

	@Test
	public void packsAFrameWithItsNumberLengthAndLrc()
	{
		BluetoothFrame frame = new BluetoothFrame((byte) 68, bytes(1, 2, 3));
		frame.setFrameNumber(0x012C);
		// The LRC byte 0x6A in WIRE is 0x44 ^ 0x01 ^ 0x2C ^ 0x00 ^ 0x03; the data 1 ^ 2 ^ 3 adds
		// 0.
		assertArrayEquals(WIRE, PacketCodec.decode(frame).getData());
		// the download image's CRC-16 (check value of "123456789")
		assertEquals((short) 0x31C3, new Crc16Calculator().calculate("123456789".getBytes()));
	}

	@Test
	public void unpacksAFrameArrivingInPiecesAndHandsItOn()
	{
		// Set to 2 before the frame so that the change to 4 after it can be seen.
		manager.setPendingCount(2);
		// The first piece ends right after the number bytes, so the parser must keep its state
		// across the two calls.
		manager.unpackBluetoothFrame(Arrays.copyOfRange(WIRE, 0, 4), 4);
		manager.unpackBluetoothFrame(Arrays.copyOfRange(WIRE, 4, WIRE.length), WIRE.length - 4);
		// The frame is posted to commHandler, so it reaches the catcher only once the main looper
		// runs.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, catcher.frames.size());
		BluetoothFrame frame = catcher.frames.get(0);
		assertEquals(68, frame.getFrameType());
		assertEquals(0x012C, frame.getFrameNumber());
		assertArrayEquals(new byte[] { 1, 2, 3 }, frame.getDataBytes());
		// a whole frame arriving while the link waits for an answer marks the answer received
		assertEquals(4, manager.getPendingCount());
	}

	@Test
	public void refusesACorruptFrame()
	{
		// Each case alters one byte of a fresh copy: index 7 is data, 0 STX, 1 type and 10 ETX;
		// each error code tells which check failed.
		assertRefused(7, (byte) 9, -4);      // a data byte changed: the LRC no longer fits
		assertRefused(0, (byte) 0x7F, -1);   // no STX
		assertRefused(1, (byte) 0x11, -3);   // unknown frame type
		assertRefused(10, (byte) 0x04, -5);  // no ETX
		// Refused frames must never be posted, even after the looper drains.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(catcher.frames.isEmpty());
	}

	private void assertRefused(int index, byte value, int errorCode)
	{
		// Reset before each case, since a refused frame can leave the parser mid-frame.
		resetParser();
		byte[] wire = WIRE.clone();
		wire[index] = value;
		try {
			manager.unpackBluetoothFrame(wire, wire.length);
			fail("frame with byte " + index + " changed was taken");
		} catch (RuntimeException e) {
			// The FrameException arrives as the cause of a RuntimeException; any other cause fails
			// the cast and with it the test.
			assertEquals(errorCode, ((FrameException) e.getCause()).getErrorCode());
		}
	}

	private void resetParser()
	{
		manager.frameState = FrameState.STX;
		manager.sendQueue.clear();
		manager.receiveQueue.clear();
		manager.packetBuffer = new PacketBuffer();
		manager.sequenceNumber = 0;
	}

	private static List<Byte> bytes(int... values)
	{
		List<Byte> list = new ArrayList<Byte>();
		for (int value : values) {
			list.add(Byte.valueOf((byte) value));
		}
		return list;
	}
}
