/*
 * Tells the manager's listener, on a separate thread, that the download failed with status code 7.
 * Unlike most of the error threads, byte 2 of its CommException array carries CODE_F rather than
 * CODE_G.
 */
package com.landicorp.bluetooth.comm.api;

class HandshakeFailThread extends Thread {
	BluetoothCommManager BCM;

	public HandshakeFailThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			errorArray[2] = BluetoothCommManager.CODE_F;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			// Reports status code 7 when the header reply does not start with 0x06.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,7, String.valueOf(BluetoothErrorConvert.errorString(7)),exception);
		} catch (AmbiguousParamException e) {
			// If the exception cannot be built, the listener still gets code 7 and its text.
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3, 7, String.valueOf(BluetoothErrorConvert.errorString(7)));
		}
	}
}
