package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;

/**
 * Turns incoming Bluetooth bytes into BluetoothFrame objects and closes the link. Frame: STX 2,
 * frame type, frame number (2 bytes, high first), length (2 bytes, high first), data, LRC, ETX 3.
 */
public class BluetoothCommManager extends CommunicationManagerBase {
	static BluetoothDevice connectedDevice = null;
	public static final int ERROR_EXCHANGING = -4;
	public static final int ERROR_DOWNLOADING_STATE = -7;
	public static final int ERROR_MINUS_FIVE = -5;
	public static final int FIELD_SIZE = 11;
	/**
	 * This field is static, so all instances share it. It is opened when the ACL disconnect
	 * broadcast arrives and reset after every close.
	 */
	static ConditionVariable aclDisconnectSignal = new ConditionVariable();
	static boolean connectStateReceiverRegistered = false;
	static Handler commHandler = null;
	static boolean closing2 = false;
	static Context appContext;
	static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
	boolean scanStarted;
	FrameState frameState;
	ArrayList sendQueue;
	ArrayList receiveQueue;
	PacketBuffer packetBuffer;
	byte sequenceNumber;
	Object queueLock;
	Lock openLock = null;
	Lock stateLock = null;
	boolean connected = false;
	boolean closing = false;
	ConditionVariable closeCompleted = null;
	int maxRetry = 0;
	long ackTimeout = 1000;
	HandlerThread broadcastThread2 = null;
	boolean scanTimedOut;
	boolean ackReceived = false;
	boolean ackSent = false;
	CtrlThread ctrlThread = null;
	UnpackDataThread unpackThread = null;
	Handler readHandler = null;
	ConditionVariable closeCondition = null;
	boolean connected2 = false;
	boolean cancelRequested = false;
	boolean closeRequested = false;
	private Timer scanTimeoutTimer;

	SetupConnectionThread setupConnectionThread;
	ConnectionMonitor connectionMonitor;
	Timer ackTimer = null;
	Timer ackTimer2 = null;
	int communicationMode = -1;

	private List sendBuffer;
	DownloadState downloadState;
	ConditionVariable downloadCondition;
	/**
	 * is in downloading state flag
	 */
	boolean downloadFlag;
	/**
	 * is download aborted
	 */
	boolean downloadAborted;

	private short downloadFrameNum;

	private int downloadErrorCode;
	private boolean downloadEnded;

	boolean statusFlag;
	int downloadIndex;
	int lastError;

	/**
	 * Holds openLock for the whole teardown except while waiting for the close frame's reply.
	 * Every return path unlocks it.
	 */
	public synchronized void closeDevice2(boolean releaseFlag) {
		openLock.lock();
		if (!connected) {
			Logger.amount("BluetoothCommManager", "closeDevice(boolean needShutDown)--not open");
			openLock.unlock();
			return;
		}
		Logger.status("BluetoothCommManager", "closing device");
		closing2 = true;
		closeRequested = true;
		cancelRequested = false;
		closeCondition.open();
		if (releaseFlag) {
			if (scanStarted) {
				scanStarted = false;
			}

			setPendingCount(6);
			closing = true;
			maxRetry = 0;
			BluetoothFrame closeFrame = new BluetoothFrame((byte) 83, null);
			ackTimeout = 1000;
			
			// Cancels any earlier ack timer so only one timeout task is ever pending for the close
			// frame.
			if (ackTimer != null) {
				ackTimer.cancel();
				ackTimer = null;
			}
			// The timer starts before the frame is sent, so the 1000 ms timeout covers the whole
			// exchange.
			ackTimer = new Timer();
			ackTimer.schedule(new AckTimeoutTask(this), ackTimeout);
			exchangeData2(closeFrame);
			// release the lock while waiting for the close frame to be acknowledged
			openLock.unlock();
			// unpackBluetoothFrame takes openLock to deliver frames. If the lock were held here,
			// the reply could never be handled. This wait has no timeout.
			closeCompleted.block();
			// Resets the condition so the next close blocks again.
			closeCompleted.close();
			openLock.lock();
		}
		if (ackTimer2 != null) {
			ackTimer2.cancel();
			ackTimer2 = null;
		}
		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
		// commHandler is nulled while openLock is held. unpackBluetoothFrame checks it under the
		// same lock, so no frame is posted to a looper that has quit.
		if (commHandler != null) {
			commHandler.removeMessages(0);
			commHandler.getLooper().quit();
			commHandler = null;
			ctrlThread = null;
		}
		if (readHandler != null) {
			readHandler.removeMessages(0);
			readHandler.getLooper().quit();
			readHandler = null;
			unpackThread = null;
		}
		if (setupConnectionThread != null) {
			setupConnectionThread.cancel();
			// The field is cleared before interrupt(), so the interrupted thread already sees it
			// as gone.
			SetupConnectionThread s2 = setupConnectionThread;
			setupConnectionThread = null;
			s2.interrupt();
		}
		if (connectionMonitor != null) {
			connectionMonitor.cancel();
			connectionMonitor = null;
		}
		long tempTime1 = System.currentTimeMillis();
		Logger.amount("BluetoothCommManager",
				"close--wait ACL disconnect broadcast");
		// Waits at most 3000 ms for the ACL disconnect broadcast, then continues anyway.
		aclDisconnectSignal.block(3000L);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		aclDisconnectSignal.close();
		if (broadcastThread2 != null) {
			broadcastThread2.quit();
			broadcastThread2 = null;
		} else {
			Logger.amount("BluetoothCommManager", "broadcastThreadConnect=null");
		}

		Logger.amount("BluetoothCommManager",
				"closeResource()--ConnectStateReceiverRegistered="
						+ connectStateReceiverRegistered);

		// The flag is cleared only when unregister succeeds. An unregistered receiver makes
		// unregisterReceiver throw IllegalArgumentException, which is logged and ignored.
		if (connectStateReceiverRegistered) {
			try {
				appContext.unregisterReceiver(aclDisconnectReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException ia) {
				Logger.amount("BluetoothCommManager",
						"Receiver not registered--13--");
			} catch (Exception unknown) {
				Logger.amount("BluetoothCommManager",
						"--unknown Exception catched--56--");
			}
		}
		connected2 = false;
		resetAfterClose();
		// Wakes a thread waiting on downloadCondition so it sees DOWNLOAD_END instead of blocking.
		if (downloadFlag) {
			Logger.status("BluetoothCommManager",
					"closeDevice:downloadFlag=true,reset it");
			sendBuffer.clear();
			downloadFlag = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadEnded = true;
			downloadState = DownloadState.DOWNLOAD_END;
			downloadCondition.open();
		}

		communicationMode = -1;
		scanStarted = false;
		lastError = -1;
		scanTimedOut = false;
		connectedDevice = null;
		if (scanTimeoutTimer != null) {
			Logger.amount("BluetoothCommManager", "cancel mScanTimeoutTimer--8");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();
		Logger.amount("BluetoothCommManager", "tempTime2="
				+ tempTime2
				+ ",tempTime1="
				+ tempTime1
				+ ",tempTime2-tempTime1="
				+ (tempTime2 - tempTime1));
		// Keeps every close at least about a second past the ACL wait. Example: if the broadcast
		// arrived after 400 ms and teardown took 500 ms, 1000 ms more is slept. If the 3000 ms
		// wait timed out, nothing is added.
		if ((tempTime2 - tempTime1) < 2000L) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ia) {
				ia.printStackTrace();
			}
		}
		stateLock = null;
		openLock.unlock();
		Logger.amount("BluetoothCommManager", "closing device end");
		return;
	}

	/**
	 * Appends the bytes to sendQueue and advances the frame state machine until the queue is
	 * empty. frameState, sequenceNumber (the running LRC), packetBuffer and receiveQueue are
	 * fields, so a frame split across several reads resumes on the next call.
	 */
	public void unpackBluetoothFrame(byte data[], int dataReadLength) {
		String tag = "BluetoothCommManager";

		try {
			synchronized (queueLock) {
				for (int i = 0; i < dataReadLength; i++) {
					sendQueue.add(Byte.valueOf(data[i]));
				}

				Logger.amount(tag, "UnPackBluetoothFrame, rawDataList.size="
						+ sendQueue.size() + ",curUnpackState=" + frameState);

				while (sendQueue.size() != 0) {
					switch ( frameState) {
					case STX: {
						Logger.amount(tag, "STX");
						if (((Byte) sendQueue.get(0)).byteValue() != 2) {
							Logger.amount(tag, "STX is wrong!");
							FrameException ex = new FrameException(
									"STX is wrong!");
							ex.setErrorCode(-1);
							throw ex;
						} else {
							packetBuffer.setStx(((Byte) sendQueue.get(0)).byteValue());
							sendQueue.remove(0);
							frameState = FrameState.FRAMETYPE;
						}
						break;
					}
					case FRAMETYPE:
						Logger.amount(tag, "FRAMETYPE");
						Logger.amount(tag,
								(new StringBuilder("FRAMETYPE="))
										.append(sendQueue.get(0)).toString());
						// Only these seven frame type values are accepted. Any other value throws
						// with error code -3.
						if (((Byte) sendQueue.get(0)).byteValue() != 80
								&& ((Byte) sendQueue.get(0)).byteValue() != 83
								&& ((Byte) sendQueue.get(0)).byteValue() != 65
								&& ((Byte) sendQueue.get(0)).byteValue() != 78
								&& ((Byte) sendQueue.get(0)).byteValue() != 77
								&& ((Byte) sendQueue.get(0)).byteValue() != 68
								&& ((Byte) sendQueue.get(0)).byteValue() != 67) {
							Logger.amount(tag, "FrameType is wrong!");
							FrameException ex = new FrameException(
									"FrameType is wrong!");
							ex.setErrorCode(-3);
							throw ex;
						} else {
							// every byte from frame type through frame data is XORed into the LRC
							sequenceNumber = (byte) (sequenceNumber ^ ((Byte) sendQueue
									.get(0)).byteValue());
							packetBuffer.setFrameType(((Byte) sendQueue.get(0))
									.byteValue());
							sendQueue.remove(0);
							frameState =FrameState.FRAMENUMBER_HI;
						}
						break;

					case FRAMENUMBER_HI: {
						int FNHTemp = (0xff & ((Byte) sendQueue.get(0))
								.byteValue());
						Logger.amount(tag,
								(new StringBuilder("FRAMENUMBER_HI,FRAMENUMBER_HI="))
										.append(FNHTemp).toString());
						sequenceNumber = (byte) (sequenceNumber ^ ((Byte) sendQueue
								.get(0)).byteValue());
						downloadErrorCode = 0;
						// Builds the 16-bit frame number in downloadErrorCode. The mask drops the
						// sign extension of the byte. Example: 0x01 then 0x2C gives 300.
						downloadErrorCode = downloadErrorCode | 65280 & ((Byte) sendQueue
								.get(0)).byteValue() << 8;
						sendQueue.remove(0);
						frameState =FrameState.FRAMENUMBER_LO;
						break;
					}

					case FRAMENUMBER_LO: {
						Logger.amount(tag,
								"FRAMENUMBER_LO,FRAMENUMBER_LO="
										+ (0xff & ((Byte) sendQueue.get(0)).byteValue()));
						downloadErrorCode = downloadErrorCode | 0xff &((Byte) sendQueue.get(0)).byteValue();
						Logger.amount(tag,"RcvFrameNumber=" + downloadErrorCode);
						sequenceNumber = (byte) (sequenceNumber ^ ((Byte) sendQueue
								.get(0)).byteValue());
						sendQueue.remove(0);
						packetBuffer.setFrameNumber(downloadErrorCode);
						frameState=FrameState.FRAMELENGTH_HI;
						break;
					}
					case FRAMELENGTH_HI:
						Logger.amount(tag, "FRAMELENGTH_HI");
						sequenceNumber = (byte) (sequenceNumber ^ ((Byte) sendQueue
								.get(0)).byteValue());
						downloadFrameNum = 0;
						downloadFrameNum = (short) (downloadFrameNum | 65280 & ((Byte) sendQueue
								.get(0)).byteValue() << 8);
						sendQueue.remove(0);
						frameState=FrameState.FRAMELENGTH_LO;
						break;

					case FRAMELENGTH_LO:
						Logger.amount(tag, "FRAMELENGTH_LO");
						downloadFrameNum = (short) (downloadFrameNum | 0xff & ((Byte) sendQueue
								.get(0)).byteValue());
						Logger.amount(tag,
								(new StringBuilder("frameLength="))
										.append(downloadFrameNum).toString());
						// downloadFrameNum is a short, so lengths of 0x8000 and above come out
						// negative and are rejected. The accepted range is 0..32767.
						if (downloadFrameNum < 0 || downloadFrameNum > 0xfffe) {
							Logger.amount(tag, "FrameLength is wrong!");
							FrameException ex = new FrameException(
									"FrameLength is wrong!");
							ex.setErrorCode(-2);
							throw ex;
						}
						// The XOR runs only after the length check, so a rejected length byte is
						// neither added to the LRC nor removed from the queue.
						sequenceNumber = (byte) (sequenceNumber ^ ((Byte) sendQueue
								.get(0)).byteValue());
						sendQueue.remove(0);
						packetBuffer.setFrameLength(downloadFrameNum);
						frameState =FrameState.FRAMEDATA;
						break;

					case FRAMEDATA:
						// Consumes one data byte per loop pass, so the loop exits cleanly if the
						// data ends mid-frame.
						if (receiveQueue.size() < packetBuffer
								.getFrameLength()) {
							sequenceNumber = (byte) (sequenceNumber ^ ((Byte) sendQueue
									.get(0)).byteValue());
							receiveQueue.add((Byte) sendQueue.get(0));
							sendQueue.remove(0);
						}
						// With a length of 0, no byte is consumed and the state moves straight to
						// FRAMELRC.
						if (receiveQueue.size() == packetBuffer
								.getFrameLength()) {
							Logger.amount(tag,
									(new StringBuilder("FRAMEDATA--read all data="))
											.append(receiveQueue.size())
											.toString());
							packetBuffer.setFrameData(receiveQueue);
							frameState=FrameState.FRAMELRC;
						}
						break;

					case FRAMELRC: {
						Logger.amount(tag, "FRAMELRC");
						byte compareLrc = ((Byte) sendQueue.get(0)).byteValue();
						sendQueue.remove(0);
						Logger.amount(tag,
								(new StringBuilder(" calcLRC:"))
										.append(0xff & sequenceNumber)
										.append(" compareLRC:")
										.append(0xff & compareLrc)
										.toString());
						// The LRC is reset to 0 only on a match, ready for the next frame.
						if (sequenceNumber == compareLrc) {
							packetBuffer.setLrc(compareLrc);
							sequenceNumber = 0;
							frameState =FrameState.FRAMEETX;
						} else {
							FrameException ex = new FrameException(
									(new StringBuilder("FrameLRC is wrong! calcLRC:"))
											.append(0xff & sequenceNumber)
											.append(" compareLRC:")
											.append(0xff & compareLrc)
											.toString());
							openLock.lock();
							ackReceived = true;
							openLock.unlock();
							ex.setErrorCode(-4);
							throw ex;
						}
						break;
					}
					case FRAMEETX: {
						Logger.amount(tag, "FRAMEETX");
						if (((Byte) sendQueue.get(0)).byteValue() != 3) {
							Logger.amount(tag, "ETX is wrong!");
							FrameException ex = new FrameException(
									"ETX is wrong!");
							ex.setErrorCode(-5);
							throw ex;
						}
						packetBuffer.setEtx(((Byte) sendQueue
								.get(0)).byteValue());
						sendQueue.remove(0);
						Logger.amount(tag,
								(new StringBuilder("rawDataList size="))
										.append(sendQueue.size()).toString());
						// The frame gets its own copy because receiveQueue is cleared and reused
						// for the next frame.
						ArrayList frameDataList = new ArrayList();
						for (int idx = 0; idx < receiveQueue.size(); idx++) {
							frameDataList
									.add((Byte) receiveQueue.get(idx));
						}
						BluetoothFrame correctFrame = new BluetoothFrame(
								packetBuffer.getFrameType(), frameDataList);
						correctFrame.setFrameNumber(packetBuffer.getFrameNumber());
						receiveQueue.clear();
						frameState = FrameState.STX;
						packetBuffer = new PacketBuffer();
						openLock.lock();
						if (commHandler != null) {
							// The pending count moves from 2 to 4 only when a complete frame
							// arrives while it is 2.
							if (getPendingCount() == 2) {
								setPendingCount(4);
								ackSent = true;
							}
							Logger.amount(tag,"UnPackBluetoothFrame-send data handle event");
							Message receiveMsg = commHandler.obtainMessage();
							receiveMsg.arg1 = 0;
							receiveMsg.obj = correctFrame;
							receiveMsg.sendToTarget();
						}
						openLock.unlock();
						break;
					}
					}
				}
				return;
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

}
