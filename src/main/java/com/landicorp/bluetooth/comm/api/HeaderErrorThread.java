/*
 * Tells the manager's listener, on a separate thread, that the download failed with status code
 * 101, attaching a CommException built from an eight-byte array with CODE_G and CODE_I in bytes 2
 * and 3.
 */
package com.landicorp.bluetooth.comm.api;

class HeaderErrorThread extends Thread {
	BluetoothCommManager BCM;

	public HeaderErrorThread(BluetoothCommManager bcm)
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
			// Reports status code 101 when the header wait ends in DOWNLOAD_ERROR;
			// HeaderDefaultErrorThread reports the same code.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,101,String.valueOf(BluetoothErrorConvert.errorString(101)),exception);
		} catch (AmbiguousParamException e) {
			// If building the exception throws, the same code 101 report goes out without it.
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,101,String.valueOf(BluetoothErrorConvert.errorString(101)));
		}
	}
}
