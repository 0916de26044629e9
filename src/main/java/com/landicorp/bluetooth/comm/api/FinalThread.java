/*
 * Reports download progress to the manager's listener on its own thread, using the frame index and
 * the total copied when the thread was built.
 */
package com.landicorp.bluetooth.comm.api;

class FinalThread extends Thread {
	BluetoothCommManager BCM;

	int currFrameIndex;

	/**
	 * The download's total frame count, as the manager held it when this thread was built.
	 */
	int TotalFrames;

	public FinalThread(BluetoothCommManager bcm)
	{
		BCM = bcm;
		// Values are copied in the constructor, which runs on the download thread. Later writes to
		// currentFrameIndex and totalFrames for the next frame therefore do not change what this
		// thread reports.
		this.currFrameIndex = bcm.currentFrameIndex;
		this.TotalFrames = bcm.totalFrames;
	}

	public void run()
	{
		// A progress report carries the index of the frame just sent and the total, with the
		// status text for 0.
		BCM.getBtCommManagerListener().onDownloadStateChanged(
				currFrameIndex,
				TotalFrames,
				String.valueOf(BluetoothErrorConvert.errorString(Integer.parseInt("0"))));
	}
}
