/*
 * Reports an unsupported type on its own thread: status -3 with code 2 and errorString(1), plus a
 * CommException over the error array.
 */
package com.landicorp.bluetooth.comm.api;

/**
 * Each notifier thread reports failure as -3 plus a status code, together with an 8-byte error
 * array {0, 0, code, CODE_I, 0, 0, 0, 0}. If CommException rejects the array, the same report goes
 * out without the exception.
 */
class UnsupportedTypeThread extends Thread {
	BluetoothCommManager BCM;

	public UnsupportedTypeThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			// CODE_G is -5 and CODE_I is -12. Both are compile-time constants that fit in a byte,
			// so they assign to byte elements without a cast.
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			// Bytes 4 to 7 are already 0 in a new array; the loop sets them explicitly to match
			// the layout.
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					2,
					String.valueOf(BluetoothErrorConvert.errorString(1)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			// The fallback keeps code 2 and errorString(1), unlike SendFailThread, which switches
			// to 3.
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					2,
					String.valueOf(BluetoothErrorConvert.errorString(1)));
		}
	}
}
