package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.robert.comm.api.CalibrateCallBack;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manager for the Bluetooth link to the terminal. The static fields (handler, receiver, ACL
 * signal, connected device) are shared by every instance, so the close paths reset them as well as
 * the instance state.
 */
public class BluetoothCommManager extends CommunicationManagerBase {
	private static final String TAG = "BluetoothCommManager";
	public static final int DOWNLOAD_ERROR_CODE = -5;
	public static final int ERROR_6 = -6;
	public static final int ERROR_7 = -7;
	public static final int ERROR_8 = -8;
	public static final int ERROR_9 = -9;
	public static final int ERROR_10 = -10;
	public static final int ERROR_11 = -11;
	public static final int ERROR_12 = -12;
	public static final int ERROR_13 = -13;
	public static final int ERROR_14 = -14;
	public static final int ERROR_15 = -15;
	public static final int ERROR_16 = -16;
	public static final int ERROR_100 = -100;
	static Context appContext;
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static final int MAX_RETRY_LIMIT = 3;
	private static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	private static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
	private static final String BLUETOOTH_SERVICE_NAME = "bluetooth";
	private static final String PARAMS_FILE_PATH = "com/landicorp/liu/comm/api/BluetoothCommParams.xml";
	public static final int STATE_CONNECTED = 2;
	private static final int STATE_IDLE = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_SENDING = 2;
	private static final int STATE_WAIT_ACK = 3;
	private static final int STATE_RECEIVING = 4;
	private static final int STATE_DONE = 5;
	private static final int STATE_ERROR = 6;
	private static final int MODE_NORMAL = 1;
	private static final int DEFAULT_FRAME_COUNT = 1;
	private static final byte FRAME_STX = 2;
	private static final byte FRAME_ETX = 3;
	private static final byte FRAME_ETB = 23;
	public static final int RESULT_FAILED = -1;
	public static final int RESULT_BUSY = -2;
	public static final int RESULT_NOT_FOUND = -3;
	public static final int RESULT_ERROR_4 = -4;
	public static final int RESULT_ERROR_5 = -5;
	public static final int RESULT_ERROR_11 = -11;
	public static final int RESULT_ERROR_12 = -12;
	public static final int RESULT_ERROR_13 = -13;
	public static final int RESULT_ERROR_14 = -14;
	public static final int MODE_FAST = 1;
	public static final int FIELD_SIZE = 11;
	public static final int FIELD_LENGTH = 12;
	public static final int RESULT_OK = 0;
	public static final int MODE_SLOW = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	public static final int LEVEL_FOUR = 4;
	public static final int LEVEL_FIVE = 5;
	public static final int LEVEL_SIX = 6;
	public static final int LEVEL_SEVEN = 7;
	public static final int ERROR_GENERAL = -1;
	public static final int STATUS_CANCELLED = -2;
	public static final int ERROR_IO = -3;
	public static final int ERROR_EXCHANGING = -4;
	private static String VERSION = "1.5.17.1217";
	private static BluetoothCommManager instance = null;
	static ConditionVariable aclDisconnectSignal = new ConditionVariable();
	/**
	 * Standard Serial Port Profile UUID used for the RFCOMM link.
	 */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static boolean connectStateReceiverRegistered = false;
	static boolean bluetoothOpenedByApp = false;
	static Handler commHandler = null;
	static boolean closing2 = false;
	static BluetoothDevice connectedDevice = null;
	static boolean downloadReady = false;
	static short defaultParamNumber = -1;
	static short defaultParamValue = -1;
	static short defaultParamExtra = -1;
	static int maxRetry2 = 0;
	
	static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
	private BluetoothAdapter bluetoothAdapter;
	SetupConnectionThread setupConnectionThread;
	ConnectionMonitor connectionMonitor;
	private int pendingCount;
	Lock openLock = null;
	Lock stateLock = null;
	boolean connected = false;
	boolean closing = false;
	private boolean initialized = false;
	boolean setupConnectionSuccess = false;
	ConditionVariable connectCondition = null;
	ConditionVariable pairCondition = null;
	ConditionVariable closeCompleted = null;
	int ackRetryCount = 0;
	int maxRetry = 0;
	/**
	 * In milliseconds. Both reset methods restore 1000.
	 */
	long ackTimeout = 1000;
	private long exchangeTimeout = 5000;
	CommunicationCallBack callback = null;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	HandlerThread broadcastThread2 = null;
	private Handler broadcastHandlerConnect = null;
	boolean setupFailed = false;
	boolean bondedBefore = false;
	boolean ackReceived = false;
	boolean opening = false;
	boolean ackSent = false;
	short sendFrameNum = -1;
	short recvFrameNum = -1;
	short ackFrameNum = -1;
	CtrlThread ctrlThread = null;
	UnpackDataThread unpackThread = null;
	Handler readHandler = null;
	ConditionVariable abortCondition = null;
	BluetoothCommParam commParams = null;
	int retryCount = 0;
	int timeoutCount = 0;
	ConditionVariable closeCondition = null;
	BluetoothFrame sendFrame = null;
	int readBufferSize = 75536;
	int writeBufferSize = 75536;
	String pinCode = "0000";
	boolean connected2 = false;
	boolean searching = false;
	String macAddress = null;
	boolean cancelRequested = false;
	int searchCount = 0;
	boolean closeRequested = false;
	Timer ackTimer = null;
	Timer ackTimer2 = null;
	long exchangeStartTime = 0;
	int communicationMode = -1;
	private final int rxMinLen;
	private final int rxMaxLen;
	boolean scanStarted;
	boolean scanTimedOut;
	BluetoothDevice remoteDevice;
	int pairAttempts;
	private Timer scanTimeoutTimer;
	FrameState frameState;
	ArrayList sendQueue;
	ArrayList receiveQueue;
	PacketBuffer packetBuffer;
	byte sequenceNumber;
	Object queueLock;
	Object readLock;
	private boolean downloadEnded;
	boolean userBreak;
	boolean abortRequested;
	int lastError;
	DeviceSearchListener searchListener;
	Map deviceMap;
	boolean bluetoothEnabled;
	ConditionVariable enableCondition;
	Context searchContext;
	DiscoveryState discoveryState;
	BluetoothAdapter defaultAdapter;
	private MainHandler mainHandler;
	Object mainLock;
	private DiscoveryHandler discoveryHandler;
	Object bufferLock;
	final BroadcastReceiver discoveryReceiver;
	private final BroadcastReceiver adapterStateReceiver;
	private BroadcastReceiver pairingReceiver;
	
	private final int maxDataLength;
	private final int maxFrameLength;
	private List sendBuffer;
	ConditionVariable downloadCondition;
	byte[] downloadRcvData;
	int downloadIndex;
	boolean downloadFlag;
	boolean downloadAborted;
	DownloadCallback activeCallback;
	DownloadCallback callback2;
	int downloadFailCount;
	private int downloadRetryCount;
	private boolean downloadCancelled;
	int currentFrameIndex;
	int totalFrames;
	private boolean downloadCancelled2;
	private boolean clearDownloadFlag;
	private byte[] downloadPreamble;
	DownloadState downloadState;
	private short downloadFrameNum;
	private int downloadErrorCode;
	CalibrateCallBack calibrateCallBack;
	private String calibrateMessage;
	double calibrateProgress;
	double calibrateTotal;
	BluetoothCommParam currentCommParam;
	boolean calibrating;
	private boolean calibrateStopped;

	/**
	 * Private constructor. It builds the locks and condition variables, loads the parameters from
	 * PARAMS_FILE_PATH, configures PacketCodec and gets the default adapter on the main thread.
	 */
	private BluetoothCommManager(Context context) {
		rxMinLen = 0;
		rxMaxLen = 1;
		scanStarted = false;
		scanTimedOut = false;
		remoteDevice = null;
		pairAttempts = 0;
		scanTimeoutTimer = null;
		frameState = FrameState.STX;
		sendQueue = new ArrayList();
		receiveQueue = new ArrayList();
		packetBuffer = null;
		sequenceNumber = 0;
		queueLock = new Object();
		readLock = new Object();
		downloadEnded = true;
		userBreak = false;
		abortRequested = false;
		lastError = -1;
		searchListener = null;
		deviceMap = null;
		bluetoothEnabled = false;
		enableCondition = null;
		searchContext = null;
		discoveryState = DiscoveryState.NOTSTART;
		defaultAdapter = null;
		mainHandler = new MainHandler(this, Looper.getMainLooper());
		mainLock = new Object();
		discoveryHandler = new DiscoveryHandler(this, Looper.getMainLooper());
		bufferLock = new Object();
		discoveryReceiver = new DiscoveryReceiver(this);
		adapterStateReceiver = new AdapterStateReceiver(this);
		pairingReceiver = new PairingReceiver(this);
		maxDataLength = 4096;
		maxFrameLength = 2048;
		sendBuffer = new ArrayList();
		downloadCondition = new ConditionVariable();
		// Reply buffer for download commands, zeroed before each suspend command.
		downloadRcvData = new byte[512];
		downloadIndex = 0;
		downloadFlag = false;
		downloadAborted = false;
		activeCallback = null;
		callback2 = null;
		downloadFailCount = 0;
		downloadRetryCount = 0;
		downloadCancelled = false;
		currentFrameIndex = 0;
		totalFrames = 0;
		downloadCancelled2 = false;
		clearDownloadFlag = false;
		downloadPreamble = new byte[] { 96, 85, 85, 85, 85 };
		downloadState = DownloadState.DOWNLOAD_START;
		downloadFrameNum = 0;
		downloadErrorCode = 0;
		calibrateCallBack = null;
		calibrateMessage = null;
		calibrateProgress = 0.0D;
		calibrateTotal = 0.0D;
		currentCommParam = null;
		calibrating = false;
		calibrateStopped = false;
		Log.w(TAG, (new StringBuilder()).append("BluetoothManager version=").append(VERSION).toString());
		appContext = context;
		openLock = new ReentrantLock();
		enableCondition = new ConditionVariable();
		connectCondition = new ConditionVariable();
		abortCondition = new ConditionVariable();
		closeCompleted = new ConditionVariable();
		bluetoothEnabled = false;
		connected = false;
		closing = false;
		frameState = FrameState.STX;
		sendQueue.clear();
		receiveQueue.clear();
		sequenceNumber = 0;
		ParamLoader paramloader = new ParamLoader("bluetooth");
		commParams = (BluetoothCommParam) paramloader.load(PARAMS_FILE_PATH);
		Logger.amount(TAG, (new StringBuilder()).append("phone model=").append(android.os.Build.MODEL).append(",rfCommMethod=").append(commParams.XCP_getRfCommMethod()).append(",SleepTime=").append(commParams.XCP_getSleepTime()).append(",needPair=").append(commParams.XCP_getNeedPair()).toString());
		closeCondition = new ConditionVariable();
		// A failure to configure the codec is only printed, and construction carries on.
		try {
			// nextInt() % 256 lies in -255..255 and the byte cast keeps only the low 8 bits, so
			// 200 becomes -56 and -1 stays -1.
			byte frameNum = (byte) ((new Random((long) 256)).nextInt() % 256);
			Logger.amount(TAG, (new StringBuilder()).append("creator fun--framNum =").append(frameNum).toString());
			// The 2048 here matches maxFrameLength.
			PacketCodec.configure(2048, frameNum, (short) 0, (byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		} else {
			// the adapter is fetched on the main thread; wait until the handler has done it
			synchronized (mainLock) {
				Message msg = mainHandler.obtainMessage(1);
				msg.sendToTarget();
				try {
					// The message is sent while mainLock is held, so a handler that takes mainLock
					// before notifying cannot notify before this wait starts. If the wait is
					// interrupted it ends early, and defaultAdapter may still be null.
					mainLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the five-byte suspend command and waits up to 10 s for the reply. Returns 0 only when
	 * the state is DOWNLOAD_RECEIVE and the first two received bytes are 0x06 and 'S'; every other
	 * outcome returns -1.
	 */
	private int downloadSuspendInternal() {
		int result = 0;
		Logger.amount(TAG, "downloadSuspend_internal-1-:download suspend");
		// suspend command: four 0xFF bytes followed by 'S'
		byte[] data = new byte[20];
		for (int i = 0; i < 4; i++) {
			data[i] = (byte) 0xFF;
		}
		data[4] = 'S';
		
		sendBuffer.clear();
		// Only the first five of the 20 bytes are queued.
		for (int i = 0; i < 5; i++) {
			sendBuffer.add(data[i]);
		}
		
		// The receive buffer is cleared before sending, so the reply check below reads only bytes
		// from this exchange.
		downloadIndex = 0;
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}
		downloadAborted = false;
		downloadEnded = true;
		int sendResult = sendData(sendBuffer, 10000);
		if (sendResult < 0) {
			Logger.amount(TAG, "downloadSuspend_internal-2-:downloadSendData failed");
			sendBuffer.clear();
			
			downloadFlag = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadEnded = true;
			downloadState = DownloadState.DOWNLOAD_END;
			result = -1;
		}else{
			Logger.amount(TAG, "downloadSuspend_internal-3-:mDownLoadCondition block");
			// block returns early once the receiving side opens downloadCondition, otherwise after
			// 10000 ms. close() re-arms it so the next wait blocks again.
			downloadCondition.block(10000);
			downloadCondition.close();
			Logger.amount(TAG, "downloadSuspend_internal-4-:mDownLoadCondition close");
			Logger.amount(TAG, "downloadSuspend_internal-5-:mDownloadState=" + downloadState);
			switch (downloadState) {
			case DOWNLOAD_RECEIVE:
				// A reply mismatch returns -1 but leaves the download flags as they are. Only the
				// other failure branches reset them to DOWNLOAD_END.
				if ((downloadRcvData[0] == 0x06) && (downloadRcvData[1] == 'S')) {
				} else {
					Logger.status(TAG,"downloadSuspend_internal-9-:downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
					result = -1;
				}
				break;
			case DOWNLOAD_TIMEOUT:
				Logger.status(TAG,"downloadSuspend_internal-6-:DOWNLOAD_TIMEOUT");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;
				result = -1;
				break;
			case DOWNLOAD_ERROR:
				Logger.status(TAG,"downloadSuspend_internal-7-:DOWNLOAD_ERROR");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;
				result = -1;
				break;
			// Any state other than the three above, including one left unchanged after a timed-out
			// block, is treated as an error.
			default:
				Logger.status(TAG,"downloadSuspend_internal-8-:default--DOWNLOAD_ERROR");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;
				result = -1;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Restores the default timeouts (1000 ms ack, 5000 ms exchange) and sets the pending count to
	 * 2 without touching connected.
	 */
	final void resetConnectionState() {
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setPendingCount(2);
		closing = false;
	}

	/**
	 * Same timeouts as resetConnectionState, but the pending count goes to 0 and the link is
	 * marked not connected.
	 */
	private void resetAfterClose() {
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setPendingCount(STATE_IDLE);
		closing = false;
		connected = false;
	}


	/**
	 * Full teardown. It stops timers and looper threads, waits for the ACL disconnect broadcast,
	 * unregisters the receiver, resets state and releases any download waiter.
	 */
	private void closeResourceInner() {
		Logger.amount(TAG, "closeResourceInner");
		closing2 = true;
		closeRequested = true;
		cancelRequested = false;
		closeCondition.open();
		if (ackTimer2 != null) {
			ackTimer2.cancel();
			ackTimer2 = null;
		}
		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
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
		// The field is cleared before the interrupt, so code reading setupConnectionThread
		// afterwards sees null.
		if (setupConnectionThread != null) {
			setupConnectionThread.cancel();
			SetupConnectionThread oldThread = setupConnectionThread;
			setupConnectionThread = null;
			oldThread.interrupt();
		}
		if (connectionMonitor != null) {
			connectionMonitor.cancel();
			connectionMonitor = null;
		}
		long tempTime1 = System.currentTimeMillis();
		Logger.amount(TAG, "close--wait ACL disconnect broadcast");
		// Returns at once if the signal is already open, otherwise after at most 3000 ms. The
		// close() below re-arms it for the next disconnect.
		aclDisconnectSignal.block(3000);
		try {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
		aclDisconnectSignal.close();
		if (broadcastThread2 != null) {
			broadcastThread2.quit();
			broadcastThread2 = null;
		} else {
			Logger.amount(TAG, "broadcastThreadConnect=null");
		}
		Logger.amount(TAG,
				(new StringBuilder())
						.append("closeResource()--ConnectStateReceiverRegistered=")
						.append(connectStateReceiverRegistered).toString());
		// The flag prevents a second unregister. If unregistering throws, the flag stays true.
		if (connectStateReceiverRegistered) {
			try {
				appContext.unregisterReceiver(aclDisconnectReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				Logger.amount(TAG, "Receiver not registered--13--");
			} catch (Exception e) {
				Logger.amount(TAG, "--unknown Exception catched--58--");
			}
		}
		
		resetAfterClose();
		connected2 = false;
		
		// A thread blocked in downloadCondition.block is woken here with the state already set to
		// DOWNLOAD_END, instead of waiting out its timeout.
		if (downloadFlag) {
			Logger.status(TAG,"closeResourceInner:downloadFlag=true,reset it");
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
			Logger.amount(TAG, "cancel mScanTimeoutTimer--9");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();
		Logger.amount(TAG, (new StringBuilder()).append("tempTime2=").append(tempTime2).append(",tempTime1=").append(tempTime1).append(",tempTime2-tempTime1=").append(tempTime2 - tempTime1).toString());
		// Keeps the close from returning too soon. If the ACL signal came after 300 ms, about 400
		// ms have passed here, so 1000 ms more are slept. If the 3000 ms wait ran out, no extra
		// sleep is added.
		if (tempTime2 - tempTime1 < 2000) {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        stateLock = null;
        Logger.amount(TAG, "closeResourceInner done");
    }

	/**
	 * Lighter close for reconnecting, guarded by both the monitor and openLock. It does nothing
	 * when not connected. It does not wait for the ACL broadcast, and it leaves ackTimer2, the
	 * scan timer and the download state alone.
	 */
	final synchronized void closeResourceForReconnect() {
		openLock.lock();
		
		// Both branches unlock openLock before returning.
		if (!connected) {
			Logger.amount(TAG, "closeResourceForReconnect--not open");
			openLock.unlock();
		} else {
			Logger.amount(TAG, "closeResourceForReconnect");
			closeRequested = true;
			cancelRequested = false;
			closeCondition.open();
			if (ackTimer != null) {
				Logger
						.amount(TAG, "closeResourceForReconnect-cancel mWaitAckTimeoutTimer");
				ackTimer.cancel();
				ackTimer = null;
			}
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
				SetupConnectionThread oldThread = setupConnectionThread;
				setupConnectionThread = null;
				oldThread.interrupt();
			}
			if (connectionMonitor != null) {
				connectionMonitor.cancel();
				connectionMonitor = null;
			}
			// Fixed 500 ms pause after stopping the worker threads and before quitting the
			// broadcast thread.
			try {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
			
		
			if (broadcastThread2 != null) {
				broadcastThread2.quit();
				broadcastThread2 = null;
			} else {
				Logger.amount(TAG, "broadcastThreadConnect=null");
			}
			Logger
					.amount(
							TAG,
							(new StringBuilder())
									.append(
											"closeResource()--ConnectStateReceiverRegistered=")
									.append(connectStateReceiverRegistered)
									.toString());
			if (connectStateReceiverRegistered) {
				try {
					appContext
							.unregisterReceiver(aclDisconnectReceiver);
					connectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					Logger.amount(TAG, "Receiver not registered--13--");
				} catch (Exception e) {
					Logger.amount(TAG, "--unknown Exception catched--59--");
				}
			}
			resetAfterClose();
			connected2 = false;
			
			lastError = -1;
			scanTimedOut = false;
			stateLock = null;
			connectedDevice = null;
			openLock.unlock();
			Logger.amount(TAG, "closeResourceForReconnect end");
		}

	}

    /**
     * Decodes the frame and hands the bytes to connectionMonitor. It always returns 0, so a
     * failure shows up only through ExchangeFailThread.
     */
    private int exchangeData2(BluetoothFrame frame)
    {
        try
        {
            PacketBuffer pb = PacketCodec.decode(frame);
            connectionMonitor.send(pb.getData());
        }
        catch (NullPointerException e)
        {
            Logger.status("BluetoothCommManager", "exchangeData(CommData commdata)--NullPointerException");
            new ExchangeFailThread(this).start();
        }
        return 0;
    }
    
}
