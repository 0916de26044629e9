/*
 * Turns a BluetoothFrame into a PacketBuffer with its number and LRC filled in. The counter and
 * the settings are static and shared by every caller, and both methods are synchronized, so
 * numbers are handed out in order across threads. Until configure runs, the defaults apply:
 * maximum length 2048, first number 0, LRC seed 0 and step 1.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * Packs frames for the wire. The LRC is the XOR of every byte from the frame type through the
 * last data byte, as unpackBluetoothFrame checks it. Frames without a number of their own are
 * numbered from the number configure gives, stepping by its frameNumberStep and wrapping at 16
 * bits.
 */
class PacketCodec {
	private static int maxFrameLength = 2048;
	private static int nextFrameNumber = 0;
	private static byte lrcSeed = 0;
	private static int frameNumberStep = 1;

	/**
	 * @param maxFrameLength data length a frame is expected to carry; longer data still goes out
	 *            in one frame
	 * @param firstFrameNumber number of the next frame sent
	 * @param lrcSeed value the LRC starts from
	 * @param frameNumberStep what the number grows by from one frame to the next
	 */
	static synchronized void configure(int maxFrameLength, byte firstFrameNumber, short lrcSeed, byte frameNumberStep) {
		PacketCodec.maxFrameLength = maxFrameLength;
		// The byte is read as unsigned, so a first number of -1 starts numbering at 255.
		PacketCodec.nextFrameNumber = firstFrameNumber & 0xFF;
		// Only the low byte of lrcSeed is kept.
		PacketCodec.lrcSeed = (byte) lrcSeed;
		PacketCodec.frameNumberStep = frameNumberStep;
	}

	/** The frame as it goes on the wire: read the bytes with getData(). */
	static synchronized PacketBuffer decode(BluetoothFrame frame) {
		byte[] data = frame.getDataBytes();
		if (data.length > maxFrameLength) {
			Logger.d("PacketCodec", "frame of " + data.length + " bytes, above " + maxFrameLength);
		}
		int frameNumber = frame.getFrameNumber();
		// A negative number means the frame has none of its own; a frame that already carries a
		// number, like an ACK echoing a received one, leaves the counter untouched.
		if (frameNumber < 0) {
			frameNumber = nextFrameNumber;
			nextFrameNumber = (nextFrameNumber + frameNumberStep) & 0xFFFF;
		}
		PacketBuffer packet = new PacketBuffer();
		packet.setFrameType(frame.getFrameType());
		packet.setFrameNumber(frameNumber);
		packet.setFrameLength((short) data.length);
		packet.setFrameData(frame.getFrameData());
		// The result is cast to byte, so frameNumber and data.length each contribute their high
		// and low bytes; for example, seed 0, type 68, number 1 and no data give 68 ^ 1 = 69.
		byte lrc = (byte) (lrcSeed ^ frame.getFrameType() ^ (frameNumber >> 8) ^ frameNumber ^ (data.length >> 8) ^ data.length);
		for (int i = 0; i < data.length; i++) {
			lrc ^= data[i];
		}
		packet.setLrc(lrc);
		return packet;
	}
}
