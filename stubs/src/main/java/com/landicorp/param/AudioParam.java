/*
 * Stand-in for the reader maker's com.landicorp.param.AudioParam (outside code, absent from the
 * project): the settings of the audio-jack link that AudioCommAdapter tries. Defaults are the
 * adapter's first choices.
 */
package com.landicorp.param;

public class AudioParam {
	private int playSampleRate = 44100;
	private int recordSampleRate = 44100;
	private short dataLength = 512;
	private float volume = 1.0F;
	private int channelCount = 1;
	/** Symbols per second sent to the reader; the sample rate must be at least four times it. */
	private short blockSize = 3675;
	/** Symbols per second of the reader's answers; no caller sets it. */
	private short frameSize = 3675;
	private short waitStep = 1000;

	public AudioParam copy() {
		AudioParam copy = new AudioParam();
		copy.playSampleRate = playSampleRate;
		copy.recordSampleRate = recordSampleRate;
		copy.dataLength = dataLength;
		copy.volume = volume;
		copy.channelCount = channelCount;
		copy.blockSize = blockSize;
		copy.frameSize = frameSize;
		copy.waitStep = waitStep;
		return copy;
	}

	public short getBlockSize() {
		return blockSize;
	}

	public short getFrameSize() {
		return frameSize;
	}

	public short getWaitStep() {
		return waitStep;
	}

	public void setPlaySampleRate(int playSampleRate) {
		this.playSampleRate = playSampleRate;
	}

	public void setRecordSampleRate(int recordSampleRate) {
		this.recordSampleRate = recordSampleRate;
	}

	public void setDataLength(short dataLength) {
		this.dataLength = dataLength;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public void setBlockSize(short blockSize) {
		this.blockSize = blockSize;
	}

	public void setWaitStep(short waitStep) {
		this.waitStep = waitStep;
	}

	@Override
	public String toString() {
		return " { playSampleRate = " + playSampleRate + " recordSampleRate = " + recordSampleRate
				+ " dataLength = " + dataLength + " volume = " + volume + " channelCount = " + channelCount
				+ " blockSize = " + blockSize + " waitStep = " + waitStep + " } ";
	}
}
