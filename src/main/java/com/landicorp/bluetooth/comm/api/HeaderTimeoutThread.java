/*
 * Tells the manager's listener, on a separate thread, that the download failed with status code
 * 10. Byte 2 of its CommException array carries CODE_F, and byte 3 carries CODE_I.
 */
package com.landicorp.bluetooth.comm.api;

class HeaderTimeoutThread extends Thread {
	BluetoothCommManager BCM;

	public HeaderTimeoutThread(BluetoothCommManager bcm)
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
			// Reports status code 10 when the header wait ends in DOWNLOAD_TIMEOUT.
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,10,String.valueOf(BluetoothErrorConvert.errorString(10)),exception);
		} catch (AmbiguousParamException e) {
			// If the exception cannot be built, the same code 10 report still goes out, without
			// it.
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			BCM.getBtCommManagerListener().onDownloadStateChanged(-3,10,String.valueOf(BluetoothErrorConvert.errorString(10)));
		}
	}
}
