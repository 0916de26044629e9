/*
 * Reports a timeout on its own thread: status -3 with code 4 and errorString(4), plus a
 * CommException built from an 8-byte error array.
 */
package com.landicorp.bluetooth.comm.api;

class TimeoutThread extends Thread {
	BluetoothCommManager BCM;

	public TimeoutThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
	}

	public void run()
	{
		try {
			byte[] errorArray = new byte[8];
			errorArray[0] = 0x00;
			errorArray[1] = 0x00;
			// CODE_F equals ERROR_EXCHANGING, -4. This thread, HandshakeFailThread and
			// HeaderTimeoutThread put it in byte 2 where the others use CODE_G.
			errorArray[2] = BluetoothCommManager.CODE_F;
			errorArray[3] = BluetoothCommManager.CODE_I;
			for(int i = 4;i<8;i++)
			{
				errorArray[i] = 0x00;
			}

			CommException exception = new CommException(errorArray);
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					4,
					String.valueOf(BluetoothErrorConvert.errorString(4)),exception);
		} catch (AmbiguousParamException e) {
			Logger.d("BluetoothCommManager", "catched AmbiguousParamException!");
			// Without the exception the report keeps code 4 and errorString(4), so the two paths
			// differ only in the CommException.
			BCM.getBtCommManagerListener().onDownloadStateChanged(
					-3,
					4,
					String.valueOf(BluetoothErrorConvert.errorString(4)));
		}
	}
}
