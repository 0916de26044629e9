/*
 * Tells the manager's listener, on a separate thread, that the download failed with status code
 * 11, attaching a CommException built from an eight-byte array with CODE_G and CODE_I in bytes 2
 * and 3.
 */
package com.landicorp.bluetooth.comm.api;

class FrameSendFailThread extends Thread {
	BluetoothCommManager BCM;

	public FrameSendFailThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_G;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 11 when sending a data chunk fails.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,11,String.valueOf(BluetoothErrorConvert.errorString(11)),exception);
		} catch (AmbiguousParamException e) {
			// If the exception cannot be built, the listener still gets code 11 and its text.
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,11,String.valueOf(BluetoothErrorConvert.errorString(11)));
		}
	}
}
