/*
 * Holds one way of opening the link as three shorts plus a parameter number. An instance is built
 * either from values or from a number alone; the values are read back through the XCP_ getters and
 * written out by CommParamXmlFile.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * How this phone opens the Bluetooth link: the RFCOMM socket method (1 secure SPP, 2 insecure SPP,
 * 3 channel 1 through createRfcommSocket), the pause in milliseconds before connecting, and
 * whether the reader is bonded first (1) or not (0). Parameter number 0 is the set read from the
 * parameters file; numbers 1 to 12 are the test sets of setTestBluetoothParameter, which
 * calibrateCommParameter tries in turn.
 */
class BluetoothCommParam {
	short bluetoothParamNumber;
	/**
	 * -1 marks a value not given, so a set built from its number alone keeps -1 in all three
	 * values here.
	 */
	private short rfCommMethod = -1;
	private short sleepTime = -1;
	private short needPair = -1;

	/** A test set: the values come from setTestBluetoothParameter when it is opened. */
	BluetoothCommParam(short bluetoothParamNumber) {
		this.bluetoothParamNumber = bluetoothParamNumber;
	}

	BluetoothCommParam(short rfCommMethod, short sleepTime, short needPair) {
		// A set built from values is always number 0.
		this.bluetoothParamNumber = 0;
		this.rfCommMethod = rfCommMethod;
		this.sleepTime = sleepTime;
		this.needPair = needPair;
	}

	short getBluetoothParamNumber() {
		return bluetoothParamNumber;
	}

	short XCP_getRfCommMethod() {
		return rfCommMethod;
	}

	short XCP_getSleepTime() {
		return sleepTime;
	}

	short XCP_getNeedPair() {
		return needPair;
	}

	@Override
	public String toString() {
		return "BluetoothCommParam[number=" + bluetoothParamNumber + ",rfCommMethod=" + rfCommMethod
				+ ",sleepTime=" + sleepTime + ",needPair=" + needPair + "]";
	}
}
