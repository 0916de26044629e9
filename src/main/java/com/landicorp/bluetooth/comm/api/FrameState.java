package com.landicorp.bluetooth.comm.api;

/**
 * Where BluetoothCommManager.unpackBluetoothFrame stands in a frame: STX 2, frame type, frame
 * number (high, low), data length (high, low), data, LRC, ETX 3.
 */
enum FrameState {
	STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
}
