/*
 * Plays the reader's end of the Bluetooth link on its own thread. It parses frames from the pipe
 * the phone writes into, queues them for the test, and writes raw frames into the pipe the phone
 * reads. readFrame, write and lrc share one layout and one checksum, so a frame built by write
 * passes readFrame's checks. The answered flag limits the reply to the first data frame.
 */
package com.landicorp.bluetooth.comm.api;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The reader's side of the shadow socket: keeps every frame the phone sends (type, number, data;
 * the LRC checked) and answers the first data frame with an ACK and an answer frame. It stays
 * alive until finish(), because a piped stream fails once its other thread has ended.
 */
class FakeReader extends Thread
{
	/**
	 * Payload of the single answer frame; the tests compare the bytes the link delivers against
	 * it.
	 */
	static final byte[] ANSWER = { (byte) 0x90, 0x00 };

	/**
	 * Filled by the reader thread and polled with a timeout by the test thread, hence a blocking
	 * queue.
	 */
	final BlockingQueue<BluetoothFrame> frames = new LinkedBlockingQueue<BluetoothFrame>();
	private final DataInputStream fromPhone;
	private final OutputStream toPhone;
	private volatile boolean finished;

	FakeReader(ShadowBluetoothSocket socket)
	{
		// The sink carries what the phone writes and the feeder reaches what the phone reads, so
		// input and output cross over here.
		fromPhone = new DataInputStream(socket.getOutputStreamSink());
		toPhone = socket.getInputStreamFeeder();
		setDaemon(true);
	}

	@Override
	public void run()
	{
		boolean answered = false;
		try {
			while (!finished) {
				BluetoothFrame frame = readFrame();
				frames.add(frame);
				if (frame.getFrameType() == 68 && !answered) {
					answered = true;
					// The ACK echoes the data frame's own number and carries no data; the answer
					// then goes out under number 7.
					write(65, frame.getFrameNumber(), new byte[0]);
					write(68, 7, ANSWER);
				}
			}
		} catch (IOException e) {
			// After finish() a failing pipe is the expected way the loop ends; any earlier
			// IOException, including a malformed frame, ends the thread with an exception.
			if (!finished) {
				throw new IllegalStateException(e);
			}
		}
	}

	void finish()
	{
		finished = true;
		interrupt();
	}

	private BluetoothFrame readFrame() throws IOException
	{
		// Layout: STX (2), type, 16-bit big-endian number, 16-bit big-endian length, data, LRC,
		// ETX (3); any mismatch throws and stops the reader.
		if (fromPhone.readByte() != 2) {
			throw new IOException("no STX");
		}
		byte type = fromPhone.readByte();
		int number = fromPhone.readUnsignedShort();
		byte[] data = new byte[fromPhone.readUnsignedShort()];
		fromPhone.readFully(data);
		byte lrc = fromPhone.readByte();
		// The LRC is compared first, so on a bad LRC the ETX byte is never read.
		if (lrc != lrc(type, number, data) || fromPhone.readByte() != 3) {
			throw new IOException("bad LRC or ETX");
		}
		java.util.List<Byte> list = new java.util.ArrayList<Byte>();
		for (byte b : data) {
			list.add(Byte.valueOf(b));
		}
		BluetoothFrame frame = new BluetoothFrame(type, list);
		frame.setFrameNumber(number);
		return frame;
	}

	private void write(int type, int number, byte[] data) throws IOException
	{
		// 8 framing bytes surround the data: STX, type, two number bytes, two length bytes, LRC
		// and ETX; the 2-byte answer thus makes a 10-byte frame.
		byte[] wire = new byte[data.length + 8];
		wire[0] = 2;
		wire[1] = (byte) type;
		wire[2] = (byte) (number >> 8);
		wire[3] = (byte) number;
		wire[4] = (byte) (data.length >> 8);
		wire[5] = (byte) data.length;
		System.arraycopy(data, 0, wire, 6, data.length);
		wire[6 + data.length] = lrc((byte) type, number, data);
		wire[7 + data.length] = 3;
		toPhone.write(wire);
		toPhone.flush();
	}

	private static byte lrc(byte type, int number, byte[] data)
	{
		// XOR of type, both bytes of number, both bytes of length and every data byte; only the
		// low 8 bits survive the cast. For type 68, number 0x012C and data 01 02 03:
		// 0x44^0x01^0x2C^0x00^0x03 = 0x6A, and 1^2^3 adds 0.
		int lrc = type ^ (number >> 8) ^ number ^ (data.length >> 8) ^ data.length;
		for (byte b : data) {
			lrc ^= b;
		}
		return (byte) lrc;
	}
}
