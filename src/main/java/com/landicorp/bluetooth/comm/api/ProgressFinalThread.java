/*
 * Reports download progress to the manager's listener from its own thread. It passes the frame
 * index and total taken at construction, with the status text for code 0.
 */
package com.landicorp.bluetooth.comm.api;

class ProgressFinalThread extends Thread {
	BluetoothCommManager BCM;

	int currFrameIndex;

	int TotalFrames;
	public ProgressFinalThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
		// Copied at construction on the download thread for the same reason as in FinalThread.
		this.currFrameIndex = bcm.currentFrameIndex;
		this.TotalFrames = bcm.totalFrames;
	}

	public void run()
	{
		BCM.getBtCommManagerListener().onDownloadStateChanged(
				currFrameIndex,
				TotalFrames,
				String.valueOf(BluetoothErrorConvert.errorString(Integer.parseInt("0"))));
	}
}
