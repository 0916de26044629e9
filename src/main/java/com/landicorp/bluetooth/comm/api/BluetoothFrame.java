/*
 * Holds one frame: the type and data are fixed at construction, and only the frame number may be
 * set later. getDataBytes copies the data into a new array on each call.
 */
package com.landicorp.bluetooth.comm.api;

import java.util.List;

/**
 * One frame of the link: its type (68 data, 65 ACK, 78 NAK, 67 cancel, 83 close, ...), its number
 * and its data. PacketCodec packs it for the wire; BluetoothCommManager.unpackBluetoothFrame builds
 * one from the received bytes.
 */
class BluetoothFrame {
	private final byte frameType;
	/**
	 * A raw List, so each element must be a Byte or getDataBytes throws ClassCastException.
	 */
	private final List frameData;
	/** -1 until set: PacketCodec then gives the frame the next number of its sequence. */
	private int frameNumber = -1;

	/**
	 * @param frameData the data bytes (Byte elements), or null for a frame without data
	 */
	BluetoothFrame(byte frameType, List frameData) {
		this.frameType = frameType;
		this.frameData = frameData;
	}

	byte getFrameType() {
		return frameType;
	}

	List getFrameData() {
		return frameData;
	}

	int getFrameNumber() {
		return frameNumber;
	}

	void setFrameNumber(int frameNumber) {
		this.frameNumber = frameNumber;
	}

	/** The data as an array; empty for a frame without data. */
	byte[] getDataBytes() {
		int length = frameData == null ? 0 : frameData.size();
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			// Each Byte is unboxed, so a null element throws NullPointerException.
			bytes[i] = ((Byte) frameData.get(i)).byteValue();
		}
		return bytes;
	}
}
