/*
 * Holds one frame's header, data and trailer fields, with STX 2 and ETX 3 as defaults, and writes
 * them out in wire order in getData. The stored frameLength is kept only for callers; getData
 * works out the length again from the data list.
 */
package com.landicorp.bluetooth.comm.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of one frame as it stands on the wire. unpackBluetoothFrame fills it field by field
 * while bytes arrive; PacketCodec.decode fills it from a BluetoothFrame, and getData gives the
 * bytes to send.
 */
class PacketBuffer {
	private byte stx = 2;
	private byte frameType;
	private int frameNumber;
	private short frameLength;
	/**
	 * A raw list of Byte objects; getData casts each element to Byte, so an element of any other
	 * type throws there.
	 */
	private List frameData = new ArrayList();
	private byte lrc;
	private byte etx = 3;

	void setStx(byte stx) {
		this.stx = stx;
	}

	byte getFrameType() {
		return frameType;
	}

	void setFrameType(byte frameType) {
		this.frameType = frameType;
	}

	int getFrameNumber() {
		return frameNumber;
	}

	void setFrameNumber(int frameNumber) {
		this.frameNumber = frameNumber;
	}

	short getFrameLength() {
		return frameLength;
	}

	void setFrameLength(short frameLength) {
		this.frameLength = frameLength;
	}

	void setFrameData(List frameData) {
		this.frameData = frameData;
	}

	void setLrc(byte lrc) {
		this.lrc = lrc;
	}

	void setEtx(byte etx) {
		this.etx = etx;
	}

	/**
	 * STX, frame type, frame number (high, low), length (high, low), data, LRC, ETX. The length
	 * written is the data's own length.
	 */
	byte[] getData() {
		// A null list counts as empty, which gives an 8-byte frame holding only the header, the
		// LRC and the ETX.
		int length = frameData == null ? 0 : frameData.size();
		byte[] bytes = new byte[length + 8];
		bytes[0] = stx;
		bytes[1] = frameType;
		// Only the low 16 bits of frameNumber are written; for example, 0x1234 goes out as 0x12
		// and then 0x34.
		bytes[2] = (byte) (frameNumber >> 8);
		bytes[3] = (byte) frameNumber;
		bytes[4] = (byte) (length >> 8);
		bytes[5] = (byte) length;
		for (int i = 0; i < length; i++) {
			bytes[6 + i] = ((Byte) frameData.get(i)).byteValue();
		}
		bytes[6 + length] = lrc;
		bytes[7 + length] = etx;
		return bytes;
	}
}
