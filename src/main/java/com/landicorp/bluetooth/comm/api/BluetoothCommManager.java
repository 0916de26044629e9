/*
 * Manages one Bluetooth link through a single shared instance. Each open method resets the framing
 * state and switches the adapter on if it is off. It then registers pairing and ACL-disconnect
 * receivers on their own handler threads and may bond. After waiting up to 60 s for
 * SetupConnectionThread, it starts CtrlThread and UnpackDataThread and only then sets connected.
 * An exchange wraps the caller's bytes in a frame of type 68, arms an ACK timer sized by payload
 * length and, outside frame sends of a download, a reply timer, and then blocks on closeCondition.
 * Bytes handed to unpackBluetoothFrame go through a resumable parser whose finished frames are
 * posted to commHandler when one is set. A download is a chain of steps, each a sendData call, a
 * bounded wait on downloadCondition and a branch on downloadState; closeDevice, closeResource and
 * closeResourceInner also wake a waiting step.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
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
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.device.DeviceOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * <p>
 * 蓝牙通讯管理类
 * <p>
 * Bluetooth transport for CommunicationManagerBase. One openLock serializes open, close and
 * exchange; results of calibration and download are reported through callbacks that run on
 * separately started notifier threads, so the callback can fire after the method has returned.
 * <p>
 * Bluetooth transport for CommunicationManagerBase. Static fields are shared by every instance,
 * because the static disconnect receiver can only reach static state.
 * <p>
 * Opens a Bluetooth link to one device. openDevice returns 0 when connected or already connected,
 * -1 for an invalid address, -3 when the full connect wait ran out, and -2 for every other
 * failure.
 * <p>
 * A Bluetooth communication manager that adds a framed file download on top of sendData. download
 * blocks the calling thread for up to 10 s per wait and reports results only through
 * DownloadCallback.
 * <p>
 * Sends a file to the connected device over this link. Multi-file "LANDI-UNS" images are split
 * into sub-files. Transfer sizes are counted in frames of MAX_DATA_LENGTH bytes.
 * <p>
 * Turns incoming Bluetooth bytes into BluetoothFrame objects and closes the link. Frame: STX 2,
 * frame type, frame number (2 bytes, high first), length (2 bytes, high first), data, LRC, ETX 3.
 */
public class BluetoothCommManager extends CommunicationManagerBase {
	private static final String TAG = "BluetoothCommManager";
	/**
	 * download() passes only this code to onError, so the callback cannot tell which step failed;
	 * only the log shows it.
	 */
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
	/**
	 * Context on which every receiver is registered and unregistered. It is static, so the whole
	 * class shares it; getInstance(Context) swaps it only after unregistering the ACL receiver
	 * from the old context.
	 */
	static Context appContext;
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static final int MAX_RETRY_LIMIT = 3;
	private static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	private static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
	private static final String BLUETOOTH_SERVICE_NAME = "bluetooth";
	/**
	 * Classpath-relative path that the constructor hands to ParamLoader. The needPair value loaded
	 * from it is what decides whether the open methods try to bond before connecting.
	 */
	private static final String PARAMS_FILE_PATH = "com/landicorp/liu/comm/api/BluetoothCommParams.xml";
	/**
	 * Same value as the state code that every successful open stores through setPendingCount.
	 */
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
	/**
	 * Logged by the constructor and by both getInstance methods, and returned unchanged by
	 * getVersion.
	 */
	private static String VERSION = "1.5.17.1217";
	/**
	 * The one manager. getInstance(Context) creates it on its first call; before that it is null,
	 * and getInstance() returns that null.
	 */
	private static BluetoothCommManager instance = null;
	/**
	 * The close methods, except closeResourceForReconnect, wait up to 3000 ms on this signal
	 * before removing the ACL receiver. They then close() it again, so the next close starts from
	 * a closed signal and really waits.
	 */
	static ConditionVariable aclDisconnectSignal = new ConditionVariable();
	/**
	 * The well-known Serial Port Profile UUID, the standard identifier for RFCOMM serial links.
	 */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Whether aclDisconnectReceiver is currently registered on appContext. Opens register the
	 * receiver only while this is false. Failed opens, the close paths and getInstance(Context)
	 * unregister it and clear the flag after a successful unregister.
	 */
	static boolean connectStateReceiverRegistered = false;
	static boolean bluetoothOpenedByApp = false;
	/**
	 * When non-null, unpackBluetoothFrame posts each complete frame to it. The close paths remove
	 * its what=0 messages, quit its looper and set it to null, which also stops further posting.
	 */
	static Handler commHandler = null;
	/**
	 * Set true by every close path and back to false at the start of every open.
	 */
	static boolean closing2 = false;
	// 记录连接的蓝牙实例
	static BluetoothDevice connectedDevice = null;
	static boolean downloadReady = false;
	/**
	 * Test values chosen by setTestBluetoothParameter; all three stay -1 until one of the cases 1
	 * to 12 has run. This one is logged as RfCommMethodNum and read back through
	 * getTestRfCommMethod.
	 */
	static short defaultParamNumber = -1;
	/**
	 * Logged as needPair and read back through getTestNeedPair; 0 or 1 once a case has set it.
	 */
	static short defaultParamValue = -1;
	/**
	 * Logged as SleepTime and read back through getTestSleepTime; 3000 after odd cases, 1000 after
	 * even ones.
	 */
	static short defaultParamExtra = -1;
	/**
	 * Only read and written through the static getMaxRetry2 and setMaxRetry2.
	 */
	static int maxRetry2 = 0;
	
	/**
	 * Registered for ACTION_ACL_DISCONNECTED on broadcastThread2's handler during an open, and
	 * static like the flag that tracks its registration.
	 */
	static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
	/**
	 * Copied from defaultAdapter at the start of each open; every adapter call of the open methods
	 * goes through it.
	 */
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Started by each open to build the link. Every failure and close path cancels or aborts it,
	 * clears the field, and only then interrupts the thread through a local reference.
	 */
	SetupConnectionThread setupConnectionThread;
	/**
	 * exchangeData2 writes each encoded outgoing frame through it. The close paths cancel or abort
	 * it and clear the field.
	 */
	ConnectionMonitor connectionMonitor;
	/**
	 * State code of the link, documented at setPendingCount. It is volatile so a value written on
	 * one thread is visible to any other thread that reads it.
	 */
	private volatile int pendingCount;
	/**
	 * Serializes open, close, exchange and cancel. The exchange methods release it before their
	 * unbounded wait, and closeDevice2 releases it while waiting for its close frame to complete.
	 */
	Lock openLock = null;
	/**
	 * Replaced by a new ReentrantLock at every open and set to null by every close path.
	 */
	Lock stateLock = null;
	/**
	 * Set true only at the end of a successful open and false by resetAfterClose. exchangeData,
	 * sendData, cancelExchange and the three download entry points check it first.
	 */
	boolean connected = false;
	/**
	 * Set when an exchange, cancelExchange or closeDevice2's close frame starts. While it is set,
	 * sendData and exchangeData refuse a new exchange with -1. Successful opens,
	 * resetConnectionState and resetAfterClose clear it.
	 */
	boolean exchangeInProgress = false;
	private boolean initialized = false;
	/**
	 * 建立连接返回结果
	 */
	boolean setupConnectionSuccess = false;
	/**
	 * Opens block on it for up to 60 s while SetupConnectionThread works. A wait that lasts past
	 * 59 s is reported as a timeout, -3.
	 */
	ConditionVariable connectCondition = null;
	/**
	 * Created fresh and closed by each open that may bond. After createBond the open waits on it
	 * for up to 40 s and then drops it to null.
	 */
	ConditionVariable pairCondition = null;
	/**
	 * closeDevice2 waits on it, with no time limit and with openLock released, after sending its
	 * close frame.
	 */
	ConditionVariable closeCompleted = null;
	// 数据收发过程中涉及的相关定时器和变量
	int ackRetryCount = 0;
	/**
	 * Reset to 0 when closeDevice2 sends its close frame.
	 */
	int maxRetry = 0;
	/**
	 * Delay in ms before AckTimeoutTask fires: 1000 for cancel and close frames, and 1500 plus
	 * 1000 per full 3072 bytes for data frames.
	 */
	long ackTimeout = 1000;
	/**
	 * Delay of ExchangeTimeoutTask: the larger of the caller's timeout and ackTimeout.
	 */
	private long exchangeTimeout = 5000;
	/**
	 * Caller's callback, stored by the callback-taking opens and by exchangeData(data, timeout,
	 * cb).
	 */
	CommunicationCallBack callback = null;
	// 用于配对广播检测的线程
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	/**
	 * HandlerThread whose looper runs aclDisconnectReceiver. It is quit and nulled on close and on
	 * failed opens.
	 */
	HandlerThread broadcastThread2 = null;
	private Handler broadcastHandlerConnect = null;
	/**
	 * Set true when an open fails after SetupConnectionThread was started and the connect wait did
	 * not succeed; cleared at the start of each open.
	 */
	boolean setupFailed = false;
	/**
	 * True when the remote device was already bonded at open time, false when the open had to try
	 * bonding.
	 */
	boolean bondedBefore = false;
	/**
	 * Cleared at the start of each open. unpackBluetoothFrame sets it, while holding openLock,
	 * when a frame's LRC does not match.
	 */
	boolean ackReceived = false;
	/**
	 * Set by the open methods; startDiscovery2 clears it.
	 */
	boolean opening = false;
	/**
	 * Cleared at each open; set when a received frame moves the state code from 2 to 4.
	 */
	boolean ackSent = false;
	short sendFrameNum = -1;
	short recvFrameNum = -1;
	/**
	 * Holds the needPair value read in the constructor. Every open method except connectDevice
	 * connects without bonding when it is 0.
	 */
	short ackFrameNum = -1;
	/**
	 * Started after a successful open. The close paths drop the reference after quitting
	 * commHandler's looper.
	 */
	CtrlThread ctrlThread = null;
	/**
	 * Started after a successful open. The close paths drop the reference after quitting
	 * readHandler's looper.
	 */
	UnpackDataThread unpackThread = null;
	/**
	 * The close paths remove its what=0 messages and quit its looper.
	 */
	Handler readHandler = null;
	// abort the opening
	ConditionVariable abortCondition = null;
	/**
	 * Parameters loaded from PARAMS_FILE_PATH in the constructor.
	 */
	BluetoothCommParam commParams = null;
	int retryCount = 0;
	int timeoutCount = 0;
	// 关闭的同步控制变量
	ConditionVariable closeCondition = null;
	/**
	 * Last data frame built by sendData or exchangeData.
	 */
	BluetoothFrame sendFrame = null;
	int readBufferSize = 75536;
	int writeBufferSize = 75536;
	/**
	 * Default PIN; both openDeviceWithSetpin methods replace it with the caller's value.
	 */
	String pinCode = "0000";
	/**
	 * Set true by the openDeviceWithSetpin methods and false by the close paths.
	 */
	boolean connected2 = false;
	boolean searching = false;
	String macAddress = null;
	boolean cancelRequested = false;
	int searchCount = 0;
	boolean closeRequested = false;
	/**
	 * Runs AckTimeoutTask after ackTimeout. Each new exchange, cancel or close frame cancels the
	 * previous timer before scheduling a new one, so at most one is pending.
	 */
	Timer ackTimer = null;
	/**
	 * Runs ExchangeTimeoutTask after exchangeTimeout. It is only scheduled while downloadEnded is
	 * true.
	 */
	Timer ackTimer2 = null;
	/**
	 * Time the current exchange entered the sending state.
	 */
	long exchangeStartTime = 0;
	/**
	 * -1 while closed, 0 after a master/slave open, 1 after a duplex open.
	 */
	int communicationMode = -1;
	private final int rxMinLen;
	private final int rxMaxLen;
	/**
	 * Set by exchangeData. Cleared by cancelExchange, by closeDevice2 and by the close paths other
	 * than closeResourceForReconnect.
	 */
	boolean scanStarted;
	/**
	 * Cleared by the public opens and the close paths; connectDevice sets it true.
	 */
	boolean scanTimedOut;
	BluetoothDevice remoteDevice;
	int pairAttempts;
	/**
	 * Discovery timeout timer scheduled by startDiscovery2. The open methods other than
	 * connectDevice cancel it before connecting, and most close paths cancel it.
	 */
	private Timer scanTimeoutTimer;
	/**
	 * Current position of unpackBluetoothFrame's parser. It survives between calls, so a frame can
	 * arrive split over several reads.
	 */
	FrameState frameState;
	/**
	 * Received raw bytes not yet consumed by unpackBluetoothFrame; guarded by queueLock.
	 */
	ArrayList sendQueue;
	/**
	 * Data bytes of the frame being parsed. It is guarded by queueLock and cleared once the frame
	 * has been delivered.
	 */
	ArrayList receiveQueue;
	/**
	 * Header fields of the frame being parsed. It is replaced by a new PacketBuffer after each
	 * delivered frame and at each open.
	 */
	PacketBuffer packetBuffer;
	/**
	 * Running XOR (LRC) of the frame being parsed; reset to 0 after a matching LRC and at each
	 * open.
	 */
	byte sequenceNumber;
	/**
	 * Lock for the parser state above; the opens reset that state while holding it.
	 */
	Object queueLock;
	Object readLock;
	/**
	 * When true, sendData and exchangeData also schedule the reply timer. Download frame sends set
	 * it false, so only the ACK timer guards them.
	 */
	private boolean downloadEnded;
	/**
	 * Set by breakOpenProcess. An open looks at it only after a successful connect; it then closes
	 * the new link again and returns -2.
	 */
	boolean userBreak;
	boolean abortRequested;
	/**
	 * Reset to -1 by the opens and the close paths.
	 */
	int lastError;
	DeviceSearchListener searchListener;
	/**
	 * A new map for each startDiscovery2 call.
	 */
	Map deviceMap;
	/**
	 * Read after the enableCondition wait. An open or a discovery that finds it false gives up.
	 */
	boolean bluetoothEnabled;
	/**
	 * Waited on for up to 10 s after adapter.enable() returns true, then closed again.
	 */
	ConditionVariable enableCondition;
	Context searchContext;
	/**
	 * NOTSTART when no discovery is active. startDiscovery2 and stopDiscovery2 set it back to
	 * NOTSTART before unregistering discoveryReceiver.
	 */
	DiscoveryState discoveryState;
	/**
	 * Adapter fetched in the constructor on the main thread and copied into bluetoothAdapter by
	 * each open. getDefaultAdapter returns null on a device without Bluetooth; startDiscovery2
	 * returns -1 in that case.
	 */
	BluetoothAdapter defaultAdapter;
	/**
	 * Handler on the main looper. The constructor sends it message 1 when the manager is built off
	 * the main thread.
	 */
	private MainHandler mainHandler;
	/**
	 * Monitor on which the constructor waits until the main-thread handler has run.
	 */
	Object mainLock;
	/**
	 * Handler on the main looper; stopDiscovery2 sends it message 1 after cancelling a running
	 * discovery.
	 */
	private DiscoveryHandler discoveryHandler;
	Object bufferLock;
	/**
	 * Registered by startDiscovery2 on searchContext for device-found, discovery-started and
	 * discovery-finished broadcasts.
	 */
	final BroadcastReceiver discoveryReceiver;
	// 当蓝牙动态打开的时候，接受蓝牙打开的Intent的Receiver
	private final BroadcastReceiver adapterStateReceiver;
	/**
	 * Registered during each open for pairing broadcasts on broadcastThread's handler, and
	 * unregistered once the connect wait ends.
	 */
	private BroadcastReceiver pairingReceiver;
	
	private final int maxDataLength;
	/**
	 * 2048 matches the half-frame size that the download loops send and the first value passed to
	 * PacketCodec.configure.
	 */
	private final int maxFrameLength;
	/**
	 * Byte list reused for every download command; each failure path clears it.
	 */
	private List sendBuffer;
	/**
	 * Download steps block on it for the device's reply, usually up to 10 s. closeDevice,
	 * closeDevice2, closeResource and closeResourceInner open it when a download is active, so the
	 * waiting step returns early.
	 */
	ConditionVariable downloadCondition;
	/**
	 * First reply bytes of the current download step. They are zeroed before each step, so an
	 * earlier reply cannot satisfy a later check.
	 */
	byte[] downloadRcvData;
	/**
	 * Number of reply bytes received for the current step; downLoad treats fewer than 2 as an
	 * empty reply.
	 */
	int downloadIndex;
	/**
	 * is in downloading state flag
	 */
	boolean downloadFlag;
	/**
	 * is download aborted
	 */
	boolean downloadAborted;
	/**
	 * Callback of the download that is running.
	 */
	DownloadCallback activeCallback;
	/**
	 * Callback that the download notifier threads and the threads started by download() report to.
	 */
	DownloadCallback callback2;
	/**
	 * In downloadFile, the total frame count of every file to be sent.
	 */
	int downloadFailCount;
	/**
	 * In downloadFile, the frames of sub-files already sent. downloadSingleFile copies it into
	 * totalFrames before starting ProgressFinalThread.
	 */
	private int downloadRetryCount;
	/**
	 * True while downloadFile sends a multi-file image. downloadSingleFile then starts
	 * ProgressFinalThread instead of FinalThread after each frame it sends.
	 */
	private boolean downloadCancelled;
	/**
	 * Frame index and frame total last handed to the progress notifiers.
	 */
	int currentFrameIndex;
	int totalFrames;
	/**
	 * Set by cancelDownload. download() checks it before each half frame and clears it after
	 * sending the suspend command; downLoad also clears it on entry.
	 */
	private boolean downloadCancelled2;
	/**
	 * True only while newDownload's downLoad call runs; download() then asks the device to clear
	 * its buffer first.
	 */
	private boolean clearDownloadFlag;
	/**
	 * Five bytes sent as the last command of a download, after all frames.
	 */
	private byte[] downloadPreamble;
	/**
	 * Outcome of the current download step; each step waits on downloadCondition and then branches
	 * on this value.
	 */
	DownloadState downloadState;
	/**
	 * In unpackBluetoothFrame, holds the frame length being assembled from its two bytes.
	 */
	private short downloadFrameNum;
	/**
	 * In unpackBluetoothFrame, holds the frame number being assembled from its two bytes.
	 */
	private int downloadErrorCode;
	/**
	 * State of calibrateCommParameter: the callback, the message handed to each notifier thread,
	 * the progress and total as sums of parameter numbers, the parameter set being tried, and the
	 * busy and stop flags.
	 */
	CalibrateCallBack calibrateCallBack;
	private String calibrateMessage;
	double calibrateProgress;
	double calibrateTotal;
	BluetoothCommParam currentCommParam;
	boolean calibrating;
	private boolean calibrateStopped;
	/**
	 * Set by setTestBluetoothParameter; case 0 and any value outside 1 to 12 switch it off again.
	 */
	static boolean testMode = false;
	public final static int CODE_F = ERROR_EXCHANGING;
	public final static int CODE_G = -5;
	public final static int CODE_I = -12;
	public static final int CODE_H = -11;
	public static final int ERROR_ABORTED=-8;
	public static final int ERROR_CODE = -5;
	public static final int ERROR_CODE_NEG5 = -5;
	public static final int ERROR_DOWNLOADING_STATE = -7;
	public static final int ERROR_MINUS_FIVE = -5;
	public static final int ERROR_OPERATION_FAILED = -5;
	/**
	 * Frame size used to count download frames. (length + 4095) / 4096 rounds up, so 10000 bytes
	 * make 3 frames and 4096 bytes make 1.
	 */
	private static final int MAX_DATA_LENGTH = 4096;
	/**
	 * Address given to the last openDevice2 call.
	 */
	String connectMAC=null;
	/**
	 * These three counters and flags are reset to their starting values by openDevice2.
	 */
	int failCount=0;
	boolean isOpenCancelled=false;
	int pairRequestCount=0;
	/**
	 * Cleared by closeDevice and closeResource.
	 */
	boolean deviceReady = false;
	private int pendingCommand;
	boolean statusFlag;

	/**
	 * Private: the instance comes only from getInstance(Context). Reads the parameter file, seeds
	 * the frame codec and fetches the default adapter on the main thread, blocking a caller on
	 * another thread until that has happened.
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
		// Both handlers run on the main looper, whatever thread builds the manager.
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
		Log.w(TAG, "BluetoothManager version=" + VERSION);
		appContext = context;
		openLock = new ReentrantLock();
		enableCondition = new ConditionVariable();
		connectCondition = new ConditionVariable();
		abortCondition = new ConditionVariable();
		closeCompleted = new ConditionVariable();
		bluetoothEnabled = false;
		connected = false;
		exchangeInProgress = false;
		frameState = FrameState.STX;
		// The parser starts at STX with empty queues and an LRC of 0.
		sendQueue.clear();
		receiveQueue.clear();
		sequenceNumber = 0;
		// ParamLoader receives the service name "bluetooth" and the parameter file path; the
		// loaded object is cast to BluetoothCommParam and kept in commParams.
		ParamLoader paramloader = new ParamLoader("bluetooth");
		commParams = (BluetoothCommParam) paramloader.load(PARAMS_FILE_PATH);
		Logger.amount(TAG, "phone model=" + android.os.Build.MODEL + ",rfCommMethod=" + commParams.XCP_getRfCommMethod() + ",SleepTime=" + commParams.XCP_getSleepTime() + ",needPair=" + commParams.XCP_getNeedPair());
		// the parameters file's needPair is the open methods' pairing switch (0: connect without bonding)
		ackFrameNum = commParams.XCP_getNeedPair();
		closeCondition = new ConditionVariable();
		try {
			// The generator is seeded with the fixed value 256, so every process starts from the
			// same frame number. nextInt() % 256 lies between -255 and 255, and the byte cast
			// folds it into -128 to 127.
			byte frameNum = (byte) ((new Random((long) 256)).nextInt() % 256);
			Logger.amount(TAG, "creator fun--framNum =" + frameNum);
			// Configures the shared codec with 2048 and the starting frame number. Any exception
			// is only printed, so construction goes on.
			PacketCodec.configure(2048, frameNum, (short) 0, (byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On the main thread the adapter can be read directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		} else {
			// the adapter is fetched on the main thread; wait until the handler has done it
			synchronized (mainLock) {
				// Message 1 is sent while mainLock is held, so a handler that takes mainLock to
				// notify can only do so after wait() has released it. wait() has no timeout, and
				// an interrupt only prints the trace and lets construction continue.
				Message msg = mainHandler.obtainMessage(1);
				msg.sendToTarget();
				try {
					mainLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the suspend command through sendData and waits up to 10 s for the answer. Returns 0
	 * only when the state is DOWNLOAD_RECEIVE and the reply starts with 0x06 'S', and -1
	 * otherwise. Send failures and unexpected states also reset the download fields.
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
		
		// Only the first five of the twenty bytes go into sendBuffer.
		sendBuffer.clear();
		for (int i = 0; i < 5; i++) {
			sendBuffer.add(data[i]);
		}
		
		// Reply buffer and count cleared, so the check below only sees the answer to this command.
		downloadIndex = 0;
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}
		// downloadAborted false and downloadEnded true let sendData schedule the reply timer as it
		// does for a normal exchange.
		downloadAborted = false;
		downloadEnded = true;
		// sendData returns -2 when not open and -1 while another exchange is running. Any negative
		// result resets the download fields and gives -1.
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
			// block(10000) returns as soon as downloadCondition is opened, or after 10 s; close()
			// rearms it for the next step.
			downloadCondition.block(10000);
			downloadCondition.close();
			Logger.amount(TAG, "downloadSuspend_internal-4-:mDownLoadCondition close");
			Logger.amount(TAG, "downloadSuspend_internal-5-:mDownloadState=" + downloadState);
			switch (downloadState) {
			case DOWNLOAD_RECEIVE:
				// The empty branch keeps result 0. A wrong reply gives -1 and leaves the download
				// fields as they are.
				if ((downloadRcvData[0] == 0x06) && (downloadRcvData[1] == 'S')) {
				} else {
					Logger.status(TAG,"downloadSuspend_internal-9-:downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
					result = -1;
				}
				break;
			// Timeout, error and any other state all reset the download fields and give -1.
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
	 * Restores the default timeouts and the open-and-idle state code 2, leaving connected
	 * untouched.
	 */
	final void resetConnectionState() {
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setPendingCount(2);
		exchangeInProgress = false;
	}

	/**
	 * State after a close: default timeouts, state code 0, no exchange running and connected
	 * false.
	 */
	private void resetAfterClose() {
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setPendingCount(STATE_IDLE);
		exchangeInProgress = false;
		connected = false;
	}


	/**
	 * Teardown used by the open methods when breakOpenProcess was called during a successful
	 * connect. It neither checks connected nor takes openLock, because every caller already holds
	 * the lock.
	 */
	private void closeResourceInner() {
		Logger.amount(TAG, "closeResourceInner");
		// The flags come first, then closeCondition is opened so a thread blocked in sendData or
		// exchangeData returns.
		closing2 = true;
		closeRequested = true;
		cancelRequested = false;
		closeCondition.open();
		// Cancelling both timers keeps a pending AckTimeoutTask or ExchangeTimeoutTask from
		// running after the close.
		if (ackTimer2 != null) {
			ackTimer2.cancel();
			ackTimer2 = null;
		}
		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
		// Pending what=0 messages are removed and the looper quit. The field is cleared so
		// unpackBluetoothFrame stops posting frames.
		if (commHandler != null) {
			commHandler.removeMessages(0);
			commHandler.getLooper().quit();
			commHandler = null;
			ctrlThread = null;
		}
		// The same steps for the read side's handler.
		if (readHandler != null) {
			readHandler.removeMessages(0);
			readHandler.getLooper().quit();
			readHandler = null;
			unpackThread = null;
		}
		// cancel() first; the field is then cleared and the thread interrupted through a local, so
		// nothing reaches it through the field afterwards.
		if (setupConnectionThread != null) {
			setupConnectionThread.cancel();
			SetupConnectionThread oldThread = setupConnectionThread;
			setupConnectionThread = null;
			oldThread.interrupt();
		}
		// The monitor is cancelled here; closeDevice and closeResource call abort() instead.
		if (connectionMonitor != null) {
			connectionMonitor.cancel();
			connectionMonitor = null;
		}
		// Start time for the minimum-duration rule further down.
		long tempTime1 = System.currentTimeMillis();
		Logger.amount(TAG, "close--wait ACL disconnect broadcast");
		// Waits up to 3 s for the ACL disconnect signal, adds 100 ms, then closes the signal so
		// the next close waits again.
		aclDisconnectSignal.block(3000);
		try {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
		aclDisconnectSignal.close();
		// The ACL receiver's thread is quit before the receiver is unregistered.
		if (broadcastThread2 != null) {
			broadcastThread2.quit();
			broadcastThread2 = null;
		} else {
			Logger.amount(TAG, "broadcastThreadConnect=null");
		}
		Logger.amount(TAG,
				"closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
		// IllegalArgumentException from unregisterReceiver means the receiver was not registered;
		// it is only logged.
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
		
		// A download step that is still waiting is woken with DOWNLOAD_END instead of running into
		// its timeout.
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
		
		// Mode, scan flags and the shared connectedDevice go back to their closed values.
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
		Logger.amount(TAG, "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
		// If the ACL signal came quickly, another second is slept. For example, a signal after 300
		// ms gives about 400 ms elapsed, under 2000, so 1000 ms more follow. A full 3 s wait gives
		// 3100 ms and skips the extra sleep.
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
        // The next open creates a new state lock.
        stateLock = null;
        Logger.amount(TAG, "closeResourceInner done");
    }

	/**
	 * Shorter teardown for a reconnect, synchronized and holding openLock throughout. It cancels
	 * only the ACK timer, pauses a fixed 500 ms instead of waiting for the ACL broadcast, and
	 * leaves the download fields, the mode and the scan timer as they are.
	 */
	final synchronized void closeResourceForReconnect() {
		openLock.lock();
		
		// Nothing to do without an open link; the lock is released before returning.
		if (!connected) {
			Logger.amount(TAG, "closeResourceForReconnect--not open");
			openLock.unlock();
		} else {
			Logger.amount(TAG, "closeResourceForReconnect");
			closeRequested = true;
			cancelRequested = false;
			// Releases any exchange blocked on closeCondition.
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
			// Fixed pause in place of the ACL-disconnect wait that the other close paths use.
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
							"closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
			// The same unregister-and-clear pattern as the other close paths.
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
			// Leaves state code 0 and connected false, so a following open runs its whole
			// sequence.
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
     * Encodes the frame with PacketCodec.decode and writes the resulting bytes through
     * connectionMonitor. It always returns 0. A NullPointerException, which a monitor already
     * cleared by a close would cause, is only logged and reported by starting ExchangeFailThread.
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

	/**
	 * Private open for a reconnect, synchronized and holding openLock like the public opens.
	 * Unlike them it never bonds, listens only for pairing requests, sets scanTimedOut true, and
	 * on failure stops the setup thread through ConnectAbortThread. Its return codes match
	 * openDevice.
	 */
	private synchronized int connectDevice(String identifiers) {
        int result = -1;
        openLock.lock();
		// An existing link counts as success.
		if (connected) {
            result = 0;
            openLock.unlock();
        } else {
            Logger.d("BluetoothCommManager",
                    "openDeviceForReconnect(String identifiers)");
            Logger.d("BluetoothCommManager", "mac=" + identifiers);
            // The parser state is reset under queueLock, so a concurrent unpackBluetoothFrame call
            // never sees it half cleared.
            synchronized (queueLock) {
                frameState = FrameState.STX;
                sendQueue.clear();
                receiveQueue.clear();
                packetBuffer = new PacketBuffer();
                sequenceNumber = 0;
            }

            lastError = -1;
            scanTimedOut = true;
            bluetoothOpenedByApp = false;
            // 初始化状态锁
            stateLock = new ReentrantLock();
            closing2 = false;

            // 初始化连接建立失败标志
            setupFailed = false;
            // 初始化ACK为未接收
            ackReceived = false;

            // checkBluetoothAddress accepts only the upper-case, colon-separated six-byte form.
            // Any other string returns -1 before anything is registered.
            if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
                // Bluetooth address is not legal
                Logger.e("BluetoothCommManager", "bluetooth device is not legal,"
                        + identifiers);
                result = -1;
                openLock.unlock();
            } else {

                // 获取缺省蓝牙适配器
                bluetoothAdapter = defaultAdapter;
                // 远端蓝牙实例
                BluetoothDevice bluetoothDevice = bluetoothAdapter
                        .getRemoteDevice(identifiers);
                // Stored in the static connectedDevice before the adapter is switched on; the
                // close paths clear it again.
                connectedDevice = bluetoothDevice;

				if (!bluetoothAdapter.isEnabled()) {
					Logger.e("BluetoothCommManager",
							"Bluetooth is not open,opening now!");
                    //绑定广播处理线程
                    HandlerThread bluetoothOPThread = new HandlerThread("BluetoothOPThread");
                    bluetoothOPThread.start();
                    Handler bluetoothOPHandler = new Handler(bluetoothOPThread.getLooper());

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
					try{
						appContext.registerReceiver(adapterStateReceiver, new IntentFilter(
                            BluetoothAdapter.ACTION_STATE_CHANGED), null, bluetoothOPHandler);
					} catch(IllegalStateException e){
	                    e.printStackTrace();
						Logger.e("BluetoothCommManager","IllegalStateException--1-6-");
	                    bluetoothOPThread.quit();
	                    result = -2;
	                    openLock.unlock();
	                    return result;
	                }catch (Exception e) {
	                    e.printStackTrace();
						Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--18--");
	                    bluetoothOPThread.quit();
	                    result = -2;
	                    openLock.unlock();
	                    return result;
	                }
					// enable() returning false means the request was refused; the receiver is
					// removed again and the open fails with -2.
					boolean ret = bluetoothAdapter.enable();
    				if (!ret) {
						Logger.e("BluetoothCommManager",
								"Bluetooth is opening failed !");
                        try {
							appContext.unregisterReceiver(adapterStateReceiver);
						} catch (IllegalArgumentException e) {
							Logger.d("BluetoothCommManager", "IllegalArgumentException");
						} catch(Exception e){
							Logger.d("BluetoothCommManager", "--unknown Exception catched--49--");
						}
                        bluetoothOPThread.quit();
                        result = -2;
                        openLock.unlock();
                        return result;
                    } else {
                        // Waits up to 10 s for the state receiver. bluetoothEnabled, checked
                        // below, decides the outcome, not the way the wait ended.
                        enableCondition.block(10000);
                        enableCondition.close();
                    }
					try {
						appContext.unregisterReceiver(adapterStateReceiver);
					} catch (IllegalArgumentException e) {
                        Logger.d("BluetoothCommManager", "IllegalArgumentException");
					} catch (Exception e) {
                        Logger.d("BluetoothCommManager", "--unknown Exception catched--50--");
                    }
                    bluetoothOPThread.quit();

                    if (!this.bluetoothEnabled) {
                        result = -2;
                        openLock.unlock();
                        return result;
                    }
				}

                // A running discovery is cancelled before the connect starts.
                if (bluetoothAdapter.isDiscovering()) {
                    Logger.e("BluetoothCommManager",
							"is discovering, cancelDisCovery");
                    bluetoothAdapter.cancelDiscovery();
                }


				//创建注册蓝牙配对请求广播接收者
				broadcastThread = new HandlerThread(
						"landirobertbluetoothmangerbroadcastthread");
				broadcastThread.start();
				broadcastHandler = new Handler(broadcastThread.getLooper());
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
				// Highest priority, so this receiver is offered the ordered pairing broadcast
				// before receivers of lower priority.
				intentFilter.setPriority(Integer.MAX_VALUE);
				try {
					appContext.registerReceiver(pairingReceiver, intentFilter, null,
							broadcastHandler);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Logger.e("BluetoothCommManager", "IllegalStateException--2-6-");
					broadcastThread.quit();
					result = -2;
					openLock.unlock();
					return result;
				}catch (Exception e) {
					e.printStackTrace();
					Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--19--");
					broadcastThread.quit();
					result = -2;
					openLock.unlock();
					return result;
				}
		
				closeRequested = false;
				Logger.d("BluetoothCommManager",
						"opendeviceForReconnect()--ConnectStateReceiverRegistered="
								+ connectStateReceiverRegistered);
				//注册连接断开广播
				if (!connectStateReceiverRegistered) {
					// Unregisters first in case a registration is still in place while the flag
					// says otherwise; the usual IllegalArgumentException is only logged.
					try {
						appContext.unregisterReceiver(aclDisconnectReceiver);
						connectStateReceiverRegistered = false;
					} catch (IllegalArgumentException e) {
						Logger.d("BluetoothCommManager",
								"Receiver not registered--10--");
					} catch(Exception e){
						Logger.d("BluetoothCommManager", "--unknown Exception catched--51--");
					}
	
					broadcastThread2 = new HandlerThread(
							"landibluetoothmangerbroadcastthreadconnect");
					broadcastThread2.start();
					broadcastHandlerConnect = new Handler(broadcastThread2.getLooper());
					IntentFilter intentFilterConnect = new IntentFilter();
					intentFilterConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
					intentFilterConnect.setPriority(Integer.MAX_VALUE);
					try {
						appContext.registerReceiver(aclDisconnectReceiver, intentFilterConnect, null,
								broadcastHandlerConnect);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						Logger.e("BluetoothCommManager", "IllegalStateException--3-6-");
						// On failure the pairing receiver and both threads started so far are
						// undone before -2 is returned.
						broadcastThread.quit();
						try {
							appContext.unregisterReceiver(pairingReceiver);
						} catch (IllegalArgumentException e1) {
							Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
						}catch(Exception ee){
		                    Logger.d("BluetoothCommManager", "--unknown Exception catched--52--");
		                }
						broadcastThread2.quit();
						result = -2;
						openLock.unlock();
						return result;
					}catch (Exception e) {
						e.printStackTrace();
						Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--20--");
						broadcastThread.quit();
						try {
							appContext.unregisterReceiver(pairingReceiver);
						} catch (IllegalArgumentException e1) {
							Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
						}catch(Exception ee){
		                    Logger.d("BluetoothCommManager", "--unknown Exception catched--52--");
		                }
						broadcastThread2.quit();
						result = -2;
						openLock.unlock();
						return result;
					}
	
					// Set only after a successful registration, so the close paths know there is a
					// receiver to remove.
					connectStateReceiverRegistered = true;
				}
				
	    		// 本地LandiCommManager准备连接远端蓝牙设备
				setupConnectionSuccess = false;
	    		// Created with setupConnectionSuccess cleared, and made a daemon so it cannot keep
	    		// the process alive on its own.
	    		setupConnectionThread = new SetupConnectionThread(this,
						bluetoothDevice);
	    		setupConnectionThread.setDaemon(true);
	    		setupConnectionThread.start();

                // 设置当前LandiCommManager等待远端蓝牙设备连接
	    		setPendingCount(1);

                // 获取当前系统时间，以做超时判断
                long currTime = System.currentTimeMillis();

                // 等待远端蓝牙设备连接成功与否
                connectCondition.block(60 * 1000);
                // close() rearms the condition for the next open, however the wait ended.
                connectCondition.close();
                // timeTaken above 59 s means the 60 s limit ran out rather than the condition
                // being opened.
                long timeTaken = System.currentTimeMillis() - currTime;
				// The pairing receiver is only needed during the connect wait.
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e1) {
					Logger.e("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
                } catch (Exception e) {
                    Logger.d("BluetoothCommManager", "--unknown Exception catched--53--");
                }

                //连接建立成功
        		if (setupConnectionSuccess) {
                    // 启动控制线程
                    Logger.e("BluetoothCommManager", "creat CtrlThread");
                    // The worker threads start before connected is set, and the 100 ms pause below
                    // also comes first, so no exchange can begin until that time has passed.
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();

                    // 启动一条数据接收处理线程
                    Logger.e("BluetoothCommManager",
							"creat UnpackDataThread");
                    unpackThread = new UnpackDataThread(this);
                    unpackThread.start();

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connected = true;
                    exchangeInProgress = false;

                    Logger.e("BluetoothCommManager",
                            "connecting bluetooth success");
                    // State code 2: open and idle.
                    setPendingCount(2);
                    result = 0;
                    openLock.unlock();
				} else {
                    Logger.e("BluetoothCommManager", "mSetupConnectionSuccess="
                            + setupConnectionSuccess);

					// Failure: the ACL receiver is removed, the setup is marked failed and the
					// state code drops to 0.
					if (broadcastThread2 != null) {
						broadcastThread2.quit();
                        broadcastThread2 = null;
                    } else {
                        Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
                    }
					try {
						appContext.unregisterReceiver(aclDisconnectReceiver);
						connectStateReceiverRegistered = false;
                    } catch (IllegalArgumentException e) {
                        Logger.d("BluetoothCommManager", "Receiver not registered--133--");
                    } catch (Exception e) {
                        Logger.d("BluetoothCommManager", "--unknown Exception catched--54--");
                    }
					
                    this.setupFailed = true;
                    setPendingCount(0);
					
					//连接失败时启动退出线程并中断连接线程
					if(setupConnectionThread!=null) {
						// ConnectAbortThread runs while this thread waits up to 10 s on
						// abortCondition; afterwards the setup thread is dropped and interrupted,
						// whatever happened.
						ConnectAbortThread abortThread=new ConnectAbortThread(this);
                        abortThread.start();
                        abortCondition.block(10 * 1000);
                        abortCondition.close();
						
					
						SetupConnectionThread oldSetupConnectionThread =setupConnectionThread;
						setupConnectionThread = null;
						oldSetupConnectionThread.interrupt();
					}
					Logger.e("BluetoothCommManager", "connecting bluetooth failed");
					// Example: a failed connect after 12 s gives -2; the whole 60 s wait ending
					// without success gives -3.
					result = (timeTaken > 59 * 1000) ? -3
	                        : -2;
					openLock.unlock();
				}
			}
		}

		return result;
	}

	/**
	 * Private exchange used by the download steps. It does what exchangeData does but takes a list
	 * of Byte and skips the downloadFlag check, which lets downloads use it while downloadFlag is
	 * set. Returns -2 when not open, -1 while another exchange runs, otherwise 0 once the wait
	 * ends.
	 */
	private int sendData(List<Byte> data, long exchangeTimeout)
	{
		int result = 0;
		openLock.lock();
		
		Logger.e("BluetoothCommManager", "exchange timeout:"+exchangeTimeout);
		
		if (!connected) {
			Logger.e("BluetoothCommManager", "exhangeData Device is not open");
			result = -2;
			openLock.unlock();
		} else {
			if (exchangeInProgress) {
				
				Logger.e("BluetoothCommManager",
						"exchanging data,can't enter exchanging data");
				result = -1;
				openLock.unlock();
			} else {
				
				exchangeStartTime=System.currentTimeMillis();
				Logger.d("BluetoothCommManager", "Enter Sending!");
				// exchangeInProgress marks an exchange. While it is set, a second call is refused
				// with -1.
				this.exchangeInProgress = true;
				// State code 3: frame sent, ACK awaited.
				setPendingCount(3);
				
				
				byte[] outData=new byte[data.size()];
	        	for (int i=0;i<data.size();i++) {
	        		outData[i]=data.get(i);
	        	}

				//根据要发送数据的多少，计算需要的应用层ACK的超时时间
	        	ackTimeout=(data.size()/(3*1024))*1000+1500;  //每3K数据超时时间加1s
                Logger.d("BluetoothCommManager", "mAckTimeout = "
                        + ackTimeout);
	    		// Only one ACK timer exists at a time; the previous one is cancelled first.
	    		if (ackTimer != null) {
					ackTimer.cancel();
					ackTimer = null;
				}
				ackTimer = new Timer();
	    		AckTimeoutTask ackTimeTask = new AckTimeoutTask(this);
				ackTimer.schedule(ackTimeTask, ackTimeout);
				
				
				// Worked example: 7000 bytes give 7000 / 3072 = 2, so ackTimeout is 3500 ms. A
				// caller timeout of 10000 becomes the reply timeout; one of 1000 is raised to
				// 3500.
				if(exchangeTimeout>ackTimeout){
					this.exchangeTimeout=exchangeTimeout;
				}else {
					this.exchangeTimeout=ackTimeout;
				}
				// The reply timer only runs while downloadEnded is true. Frame sends of a download
				// set it false and rely on the ACK timer alone.
				if(downloadEnded) {
					
					if (ackTimer2 != null) {
						ackTimer2.cancel();
	                    ackTimer2 = null;
	                }

	                ackTimer2 = new Timer();
	                ExchangeTimeoutTask exchangeTimeoutTask = new ExchangeTimeoutTask(
	                        this);
	                ackTimer2.schedule(exchangeTimeoutTask, this.exchangeTimeout);
	                
                }
                // The data goes out in a frame of type 68, the type both exchange methods use.
                sendFrame = new BluetoothFrame(
						(byte) 68, data);

				// 发送数据
				exchangeData2(sendFrame);
				// closeCondition is closed and openLock released before the wait, so other threads
				// can take the lock while this caller waits for the condition to open.
				closeCondition.close();
				openLock.unlock();

	            Logger.d("BluetoothCommManager",
                        "mSendFrameBlockConditione block");
                // Waits with no time limit. The result stays 0 however the wait ended, so a
                // download step learns the outcome from downloadState.
                closeCondition.block();
                Logger.e("BluetoothCommManager",
					"mSendFrameBlockConditione block and close...");
			}
		}
		return result;
	}

	/**
	 * Sends one file of a given type: a type command, then a header with the file's CRC and
	 * length, then the frames the device still needs. Returns 0 once every frame has been handled
	 * and -1 on any failure. Most failures also start a notifier thread; failures while waiting
	 * for a frame's confirmation only reset the fields.
	 */
	private int downloadSingleFile(byte[] inputBuf, int fileType, int inputLen) {
		downloadState = DownloadState.DOWNLOAD_START; // 起始状态
		downloadEnded = false;
		downloadAborted = false;
		downloadIndex = 0;

		// Reply bytes cleared, so the checks below only see this step's answer.
		for (int i = 0; i < downloadRcvData.length; i++) {
			downloadRcvData[i] = 0;
		}

		sendBuffer.clear();
		// The command is 'P' followed by a letter for the file type.
		sendBuffer.add(Byte.valueOf((byte) 'P'));

		// the second byte selects the file type
		if (fileType == 0) {
			sendBuffer.add(Byte.valueOf((byte) 'C'));
		} else if (fileType == 1) {
			sendBuffer.add(Byte.valueOf((byte) 'U'));
		} else if (fileType == 2) {
			sendBuffer.add(Byte.valueOf((byte) 'P'));
		} else if (fileType == 4) {
			sendBuffer.add(Byte.valueOf((byte) 'D'));
		} else if (fileType == 5) {
			sendBuffer.add(Byte.valueOf((byte) 'G'));
		} else if (fileType == 6) {
			sendBuffer.add(Byte.valueOf((byte) 'H'));
		} else if (fileType == 7) {
			sendBuffer.add(Byte.valueOf((byte) 'O'));
		} else 
		
		{
			// Type 3 and anything outside 0, 1, 2, 4, 5, 6 and 7 are rejected. downloadFile never
			// passes 3, because it splits multi-file images into sub-files first.
			Logger.e("BluetoothCommManager",
					"downLoadSingleFile-1-:no surport type");
			// If failure: Reset the flag
			sendBuffer.clear();
			downloadFlag = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadEnded = true;
			downloadState = DownloadState.DOWNLOAD_END;

			new UnsupportedTypeThread(this).start();

			return -1;
		}

		// downloadEnded true lets sendData arm the reply timer for this command.
		downloadEnded = true;

		// 5000 ms is the requested exchange timeout; sendData raises it to at least the ACK
		// timeout.
		if (downloadSendData(sendBuffer, 5000) < 0) {
			Logger.e("BluetoothCommManager",
					"downLoadSingleFile-2-:downloadSendData failed");

			// If failure: Reset the flag
			sendBuffer.clear();
			downloadFlag = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadEnded = true;
			downloadState = DownloadState.DOWNLOAD_END;

			new SendFailThread(this).start();

			return -1;
		} else
		{
			// Wait for response
			Logger.d("BluetoothCommManager",
					"downLoadSingleFile-3-:mDownLoadCondition block");

			// Up to 10 s for the device's answer.
			downloadCondition.block(10000); // wait for 10 secs
			downloadCondition.close();
			
			Logger.d("BluetoothCommManager",
					"downLoadSingleFile-4-:mDownLoadCondition close");

			Logger.d("BluetoothCommManager",
					"downLoadSingleFile-5-:mDownloadState="+downloadState);

			switch (downloadState) {
			case DOWNLOAD_TIMEOUT:
				Logger.e("BluetoothCommManager",
						"downLoadSingleFile-6-:DOWNLOAD_TIMEOUT");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;

				new TimeoutThread(this).start();

				return -1;
			case DOWNLOAD_ERROR:
				Logger.e("BluetoothCommManager",
						"downLoadSingleFile-7-:DOWNLOAD_ERROR");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;

				new ErrorThread(this).start();

				return -1;
			case DOWNLOAD_RECEIVE:
				// Check ACK
				byte tmprcv = this.downloadRcvData[0];
				// 0x50 is the answer to the type command. Bytes 1 and 2 are the CRC the device
				// holds, and bytes 3 and 4 the big-endian frame number from which sending resumes
				// when the CRCs match.
				if (tmprcv == 0x50) {

					byte cRCHigh = this.downloadRcvData[1];
					byte cRCLow = this.downloadRcvData[2];
					// The & 0xFF masks stop sign extension: bytes 0x01 0x2C give 1 * 256 + 44 =
					// 300. 0xFFFF is treated as 0, so every frame is sent.
					int rcvFrameno = (this.downloadRcvData[3] & 0xFF) * 256 + (this.downloadRcvData[4] & 0xFF);
							if (rcvFrameno == 0xFFFF) {
								rcvFrameno = 0;
					}
							Logger.d("BluetoothCommManager", "downLoadSingleFile-10-: rcv_CRC16_hi = "
									+ cRCHigh + ",rcv_CRC16_low=" + cRCLow
									+ ",rcvFrameno=" + rcvFrameno);

					sendBuffer.clear();

					byte[] tmpSendbuf = new byte[20];
					tmpSendbuf[0] = 0x06;

					// CRC over the whole buffer passed in; its high byte goes first in the header.
					Crc16Calculator crc_calc = new Crc16Calculator();
					short c = crc_calc.calculate(inputBuf);
					byte CRCLow = (byte) (c & 0xFF);
					byte CRCHigh = (byte) ((c >> 8) & 0xFF);

					Logger.d("BluetoothCommManager",
									"downLoadSingleFile-11-: data_CRC16 = "
											+ (c & 0xffff) + ",data_CRC16_hi="
											+ (CRCHigh & 0xff)
											+ ",data_CRC16_low="
											+ (CRCLow & 0xff));

					// A CRC mismatch forces every frame to be sent, whatever frame number the
					// device gave.
					boolean crcCheckResult = true;
					if (CRCHigh != cRCHigh || CRCLow != cRCLow) {
						crcCheckResult = false;
					}

					tmpSendbuf[1] = CRCHigh;
					tmpSendbuf[2] = CRCLow;

					// Rounds up: 10000 bytes give (10000 + 4095) / 4096 = 3 frames.
					int totalFrame = (inputLen + 4096 - 1) / 4096;
					Logger.d("BluetoothCommManager",
							"downLoadSingleFile-12-: size = " + inputLen
									+ ",totalframe=" + totalFrame
									+ ",rcvFrameno=" + rcvFrameno);

					// Length big-endian in bytes 3 to 6: 10000 is 0x00002710 and goes out as 00 00
					// 27 10.
					tmpSendbuf[3] = (byte) ((inputLen >> 24) & 0xFF);
					tmpSendbuf[4] = (byte) ((inputLen >> 16) & 0xFF);
					tmpSendbuf[5] = (byte) ((inputLen >> 8) & 0xFF);
					tmpSendbuf[6] = (byte) (inputLen & 0xFF);

					// The header is 0x06, CRC high, CRC low and the four length bytes: seven of
					// the twenty bytes.
					for (int j = 0; j < 7; j++) {
						sendBuffer.add(Byte.valueOf(tmpSendbuf[j]));
					}

					downloadEnded = true;

					if (downloadSendData(sendBuffer, 5000) < 0) {
						sendBuffer.clear();
						downloadFlag = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadEnded = true;
						downloadState = DownloadState.DOWNLOAD_END;

						new HeaderSendFailThread(this).start();

						return -1;
					} else {
						// Wait for response
						Logger.d("BluetoothCommManager",
								"downLoadSingleFile-13-:mDownLoadCondition block");

						downloadCondition.block(10000); // wait for 10 secs
						downloadCondition.close();
						
						Logger.d("BluetoothCommManager",
								"downLoadSingleFile-14-:mDownLoadCondition close");

						Logger.d("BluetoothCommManager",
								"downLoadSingleFile-15-:mDownloadState="+downloadState);

						switch (downloadState) {
						case DOWNLOAD_TIMEOUT:
							Logger.e("BluetoothCommManager",
									"downLoadSingleFile-16-:DOWNLOAD_TIMEOUT");
							sendBuffer.clear();
							downloadFlag = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadEnded = true;
							downloadState = DownloadState.DOWNLOAD_END;

							new HeaderTimeoutThread(this).start();

							return -1;
						case DOWNLOAD_ERROR:
							Logger.e("BluetoothCommManager",
									"downLoadSingleFile-17-:DOWNLOAD_ERROR");

							sendBuffer.clear();
							downloadFlag = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadEnded = true;
							downloadState = DownloadState.DOWNLOAD_END;

							new HeaderErrorThread(this).start();

							return -1;
						case DOWNLOAD_RECEIVE:
							// Check ACK
							tmprcv = this.downloadRcvData[0];
							// 0x06 accepts the header; a 100 ms pause follows before the first
							// frame.
							if (tmprcv == 0x06) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
									Logger.d(
											"BluetoothCommManager",
											"downLoadSingleFile-20-:downLoad IOException");
									
									 sendBuffer.clear();
									 this.downloadFlag = false;
									 this.downloadAborted = false;
									 this.downloadIndex = 0;
									 this.downloadEnded = true;
									 this.downloadState = DownloadState.DOWNLOAD_END;
									
									 new HandshakeSleepThread(this).start();
									
									 return -1;
								}

								int i;
								int j = 0;
								int h = 0;
								int sentLength = 0;
								int leftLength = inputLen;
								int sendLen = 0;
								// Half-frame payload, and the same payload behind a 4-byte header.
								byte[] tmpBuf = new byte[2048];
								byte[] buf = new byte[2048 + 4];

								for (i = 0; i < totalFrame; i++) {
									Logger.d(
											"BluetoothCommManager",
											"downLoadSingleFile-21-: totalFrame="
													+ totalFrame
													+ ",rcvFrameno="
													+ rcvFrameno + ",i=" + i);

									// Each 4096-byte frame goes out as two halves of up to 2048
									// bytes, and each half is confirmed separately.
									for (h = 0; h < 4096; h += 2048) {
										// Set before every half, as download() does for its
										// frames.
										this.downloadAborted = true;

										if (leftLength > 2048) {
											sendLen = 2048;
										} else {
											sendLen = leftLength;
										}
										Logger.d(
												"BluetoothCommManager",
												"downLoadSingleFile-22-: h=0,sendLen="
														+ sentLength
														+ ",sendLeft="
														+ leftLength);
										// The copy and the offsets advance even for skipped
										// frames, so sentLength keeps pointing at the right file
										// position when sending resumes at rcvFrameno.
										for (j = 0; j < sendLen; j++) {
											tmpBuf[j] = inputBuf[sentLength
													+ j];
										}
										sentLength += j;
										leftLength = inputLen - sentLength;

										// A half is sent only when the CRCs differ or the frame is
										// at or after the device's resume point.
										if (!crcCheckResult || i >= rcvFrameno) {
											buf[0] = (byte) (i / 256);
											buf[1] = (byte) (i % 256);
											// Byte 2 is 0 for a full first half and 1 otherwise.
											// For 5000 bytes, frame 0 sends 2048 (flag 0) and 2048
											// (flag 1). Frame 1 sends 904 bytes (flag 1), then a
											// half with only the header and no data (flag 1).
											if (h != 2048 && sendLen >= 2048) {
												buf[2] = 0x00;
											} else {
												buf[2] = 0x01;
											}
											buf[3] = 0x00;
											System.arraycopy(tmpBuf, 0, buf, 4,
													sendLen);

											sendBuffer.clear();

											for (int k = 0; k < sendLen + 4; k++) {
												sendBuffer.add(Byte
														.valueOf(buf[k]));
											}

											// downloadEnded false: only the ACK timer guards a
											// frame send.
											this.downloadEnded = false;

											// 1000 ms requested for each half; sendData raises it
											// to the 1500 ms ACK timeout of a 2052-byte message.
											if (this.downloadSendData(
													this.sendBuffer, 1000) < 0) {
												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-23-:downloadSendData failed");

												sendBuffer.clear();
												this.downloadFlag = false;
												this.downloadAborted = false;
												this.downloadIndex = 0;
												this.downloadEnded = true;
												this.downloadState = DownloadState.DOWNLOAD_END;

												new FrameSendFailThread(this)
														.start();

												return -1;
											} else {
												// Wait for response
												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-24-:mDownLoadCondition block");

												this.downloadCondition
														.block(10000); // wait for 10 secs
												this.downloadCondition.close();
												
												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-25-:mDownLoadCondition close");

												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-26-:mDownloadState="+downloadState);

												// Every half must end in DOWNLOAD_SEND_OK; any other
												// state ends the download with -1 and no notifier
												// thread.
												if (this.downloadState != DownloadState.DOWNLOAD_SEND_OK) {
													switch (downloadState) {
													case DOWNLOAD_TIMEOUT:
														Logger.e(
																"BluetoothCommManager",
																"downLoadSingleFile-27-:DOWNLOAD_TIMEOUT");
														sendBuffer.clear();
														downloadFlag = false;
														downloadAborted = false;
														downloadIndex = 0;
														downloadEnded = true;
														downloadState = DownloadState.DOWNLOAD_END;

														return -1;

													case DOWNLOAD_ERROR:
														Logger.e(
																"BluetoothCommManager",
																"downLoadSingleFile-28-:DOWNLOAD_ERROR");
														sendBuffer.clear();
														downloadFlag = false;
														downloadAborted = false;
														downloadIndex = 0;
														downloadEnded = true;
														downloadState = DownloadState.DOWNLOAD_END;

														return -1;
													default:
														Logger.e(
																"BluetoothCommManager",
																"downLoadSingleFile-29-:default--DOWNLOAD_ERROR");
														sendBuffer.clear();
														downloadFlag = false;
														downloadAborted = false;
														downloadIndex = 0;
														downloadEnded = true;
														downloadState = DownloadState.DOWNLOAD_END;

														return -1;
													}
												}
											}

											try {
												// 30 ms pause after each half that was sent.
												Thread.sleep(30);
											} catch (InterruptedException e) {
												e.printStackTrace();
												Logger.d(
														"BluetoothCommManager",
														"downLoadSingleFile-30-:downLoad IOException");
												 sendBuffer.clear();
												 this.downloadFlag = false;
												 this.downloadAborted = false;
												 this.downloadIndex = 0;
												 this.downloadEnded = true;
												 this.downloadState = DownloadState.DOWNLOAD_END;

												 new FrameSleepThread(this).start();
												
												 return -1;
											}
										}
									}
									// After a frame that was sent, progress is reported on its own
									// thread. Multi-file downloads report the running count of
									// frames already sent instead of this file's total.
									if (!crcCheckResult || i >= rcvFrameno) {
										if (this.downloadCancelled) {
											this.currentFrameIndex = i;
											this.totalFrames = this.downloadRetryCount;
											new ProgressFinalThread(this).start();
										} else {
											this.currentFrameIndex = i;
											this.totalFrames = totalFrame;
											new FinalThread(this).start();
										}
									}
								}

								// Reaching this point means every frame was handled.
								if (i == totalFrame) {
									return 0;
								}
								return -1;
							} else {
								Logger.d(
										"BluetoothCommManager",
										"downLoadSingleFile-19-:hand shake failed,tmprcv!=0x06");
								sendBuffer.clear();
								downloadFlag = false;
								downloadAborted = false;
								downloadIndex = 0;
								downloadEnded = true;
								downloadState = DownloadState.DOWNLOAD_END;

								new HandshakeFailThread(this).start();

								return -1;
							}
						default:
							Logger.e("BluetoothCommManager",
									"downLoadSingleFile-18-:default--DOWNLOAD_ERROR");
							sendBuffer.clear();
							downloadFlag = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadEnded = true;
							downloadState = DownloadState.DOWNLOAD_END;

							new HeaderDefaultErrorThread(this).start();

							return -1;
						}
					}

				} else {
					// Anything but 0x50 means the device did not accept the type command.
					Logger.d("BluetoothCommManager",
							"downLoadSingleFile-9-:hand shake failed,tmprcv!=0x50");
					sendBuffer.clear();
					downloadFlag = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadEnded = true;
					downloadState = DownloadState.DOWNLOAD_END;

					new NoHandshakeThread(this).start();

					return -1;
				}
			default:
				Logger.e("BluetoothCommManager",
						"downLoadSingleFile-8-:default--DOWNLOAD_ERROR");
				sendBuffer.clear();
				downloadFlag = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadEnded = true;
				downloadState = DownloadState.DOWNLOAD_END;

				new DefaultErrorThread(this).start();

				return -1;
			}
		} 
	}

	/*******************************************************************************
	 *  Use this method to obtain a 
	 *  {@link com.landicorp.robert.comm.api.CommunicationManagerBase CommunicationManagerBase} object which is used to 
	 *  manipulate a bluetooth connection.
	 *  @param context the context to use
	 *  @return The bluetooth communication manager instance.
	 *  @see com.landicorp.robert.comm.api.CommunicationManagerBase
	 */
	public static synchronized BluetoothCommManager getInstance(Context context) {
		Logger.d("BluetoothCommManager","getInstance(Context ctx) begin!Context="+context);
		Log.w("BluetoothCommManager", "BluetoothManager version="+VERSION);

		// The first call builds the manager with this context; later calls with another context
		// move the existing instance to it.
		if (instance == null) 
		{
			Logger.d("BluetoothCommManager","mBtCommManager == null, creat a new mBtCommManager!");
			instance =  new BluetoothCommManager(context);
		} 
		else if (context != instance.getAppContext())
		{
			Logger.d("BluetoothCommManager","context is not equal last, refresh it!");
			Logger.d("BluetoothCommManager","getInstance()--ConnectStateReceiverRegistered="+connectStateReceiverRegistered);
			// A receiver has to be unregistered from the context it was registered on, so the ACL
			// receiver comes off before appContext changes. The next open registers it on the new
			// context.
			if(connectStateReceiverRegistered && aclDisconnectReceiver!=null)
			{
				Logger.d("BluetoothCommManager", "unregister bluetoothConnectStateRequest Receiver");
				try {
					//Unregister Receiver
					appContext.unregisterReceiver(aclDisconnectReceiver);
					connectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e){
					Logger.d("BluetoothCommManager", "Receiver not registered--1--");
				} catch (Exception e)
				{
					Logger.d("BluetoothCommManager", "--unknown Exception catched--1--");
				}
			}
			instance.setAppContext(context);
		}
		return  instance;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static void setMaxRetry2(int maxRetry2) {
		BluetoothCommManager.maxRetry2 = maxRetry2;
	}

	/**
	 * Picks one of twelve fixed parameter sets while testMode is true; with false only the flag
	 * changes. Cases 1-4 use method 3, 5-8 method 1 and 9-12 method 2. Odd cases sleep 3000 and
	 * even ones 1000. needPair is 0 for cases 1, 2, 5, 6, 9 and 10 and 1 for the rest. Case 0 or
	 * any other value switches test mode off and keeps the old values.
	 */
	public static void setTestBluetoothParameter(boolean testMode, short para) {
		Logger.d("BluetoothCommManager", "setTestBluetoothParameter:testMode=" + testMode + ",para=" + (int) para);
		BluetoothCommManager.testMode = testMode;
		if (BluetoothCommManager.testMode) {
			switch (para) {
			case 0:
				BluetoothCommManager.testMode = false;
				break;
			case 1:
				defaultParamValue = 0;
				defaultParamNumber = 3;
				defaultParamExtra = 3000;
				break;
			case 2:
				defaultParamValue = 0;
				defaultParamNumber = 3;
				defaultParamExtra = 1000;
				break;
			case 3:
				defaultParamValue = 1;
				defaultParamNumber = 3;
				defaultParamExtra = 3000;
				break;
			case 4:
				defaultParamValue = 1;
				defaultParamNumber = 3;
				defaultParamExtra = 1000;
				break;
			case 5:
				defaultParamValue = 0;
				defaultParamNumber = 1;
				defaultParamExtra = 3000;
				break;
			case 6:
				defaultParamValue = 0;
				defaultParamNumber = 1;
				defaultParamExtra = 1000;
				break;
			case 7:
				defaultParamValue = 1;
				defaultParamNumber = 1;
				defaultParamExtra = 3000;
				break;
			case 8:
				defaultParamValue = 1;
				defaultParamNumber = 1;
				defaultParamExtra = 1000;
				break;
			case 9:
				defaultParamValue = 0;
				defaultParamNumber = 2;
				defaultParamExtra = 3000;
				break;
			case 10:
				defaultParamValue = 0;
				defaultParamNumber = 2;
				defaultParamExtra = 1000;
				break;
			case 11:
				defaultParamValue = 1;
				defaultParamNumber = 2;
				defaultParamExtra = 3000;
				break;
			case 12:
				defaultParamValue = 1;
				defaultParamNumber = 2;
				defaultParamExtra = 1000;
				break;
			default:
				BluetoothCommManager.testMode = false;
				break;
			}
			Logger.d("BluetoothCommManager",
					"user set btParameter:needPair=" + (int) defaultParamValue + ",RfCommMethodNum="
							+ (int) defaultParamNumber + ",SleepTime=" + (int) defaultParamExtra);
		}
	}

	/**
	 * Writes param to btCommParam/btCommParams.xml under the app's private files directory.
	 * Returns true only when CommParamXmlFile.save succeeds.
	 */
	private boolean saveBluetoothCommParam(Context context, BluetoothCommParam param) {
		boolean result = false;
		CommParamXmlFile paramFileStore = new CommParamXmlFile(param);
		Logger.d("BluetoothCommManager",
				"save par to filesystem,BluetoothCommParam.rfCommMethod=" + (int) param.XCP_getRfCommMethod()
						+ ",BluetoothCommParam.sleepTime=" + (int) param.XCP_getSleepTime()
						+ ",BluetoothCommParam.needPair=" + (int) param.XCP_getNeedPair());
		File filesDir = context.getFilesDir();
		File paramDir = new File(filesDir.getPath() + File.separator + "btCommParam");
		File paramFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator
				+ "btCommParams.xml");
		// The file is created here only together with a new directory; an IOException while
		// creating it returns false.
		if (!paramDir.exists()) {
			paramDir.mkdirs();
			try {
				paramFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.d("BluetoothCommManager", "save--btComParFile.createNewFile() failure!---IOException");
				return result;
			}
		}
		Logger.d("BluetoothCommManager", "save path = " + paramFile.getAbsolutePath());
		if (paramFileStore.save(paramFile.getAbsolutePath())) {
			Logger.d("BluetoothCommManager", "save path success!");
			result = true;
		} else {
			Logger.d("BluetoothCommManager", "save path failure!");
		}
		return result;
	}

	/**
	 * Returns the existing instance without creating one, so it is null until getInstance(Context)
	 * has been called.
	 */
	public static BluetoothCommManager getInstance() {
		Logger.d("BluetoothCommManager", "getInstance() begin!");
		Log.w("BluetoothCommManager", "BluetoothManager version=" + VERSION);
		return instance == null ? null : instance;
	}

	private void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * Reads btCommParam/btCommParams.xml back from the app's files directory. Returns null when
	 * the file is missing or cannot be loaded.
	 */
	private BluetoothCommParam loadBluetoothCommParam(Context context) {
		BluetoothCommParam param = null;
		CommParamXmlFile paramFileStore = new CommParamXmlFile();
		File filesDir = context.getFilesDir();
		new File(filesDir.getPath() + File.separator + "btCommParam");
		File paramFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator
				+ "btCommParams.xml");
		if (!paramFile.exists()) {
			Logger.d("BluetoothCommManager", "load-- " + paramFile.toString() + ",not exist ");
		} else {
			Logger.d("BluetoothCommManager", "Load path = " + paramFile.getAbsolutePath());
			if (paramFileStore.load(paramFile.getAbsolutePath())) {
				Logger.d("BluetoothCommManager", "load path success!");
				Logger.d("BluetoothCommManager", "load--commparams = " + paramFileStore.getParam().toString());
				param = paramFileStore.getParam();
			} else {
				Logger.d("BluetoothCommManager", "load--load path failure!");
			}
		}
		return param;
	}

	public static short getTestRfCommMethod() {
		return defaultParamNumber;
	}

	private void setPendingCommand(int pendingCommand) {
		this.pendingCommand = pendingCommand;
	}

	public static short getTestNeedPair() {
		return defaultParamValue;
	}

	public static short getTestSleepTime() {
		return defaultParamExtra;
	}

	public static int getMaxRetry2() {
		return maxRetry2;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	private Context getAppContext() {
		return appContext;
	}

	final int getPendingCommand() {
		return pendingCommand;
	}

	/**
	 * Starts a device scan whose results go to discoveryReceiver and the listener. Returns -4 for
	 * a null context or listener, -1 without an adapter, -2 when the adapter cannot be switched
	 * on, -3 when a receiver cannot be registered or startDiscovery() fails, and 0 once the scan
	 * has started.
	 */
	public synchronized int startDiscovery2(CommunicationManagerBase.DeviceSearchListener listener,long timeOut, Context context) 
	{
		int result=-2;
		if(context==null||listener==null){
			Log.e("BluetoothCommManager", "startDiscovery--ctx==null||dsl==null");
			result = -4;
		}else{
			// A previous search is ended first: its receiver comes off the old search context
			// before the new context replaces it.
			if(discoveryState!=DiscoveryState.NOTSTART){
				discoveryState=DiscoveryState.NOTSTART;
				if(null==searchContext){
					Logger.e("BluetoothCommManager", "startDiscovery()-1-sSearchDeviceContext==null");
				}else{
					try {
						searchContext.unregisterReceiver(discoveryReceiver);
					} catch (IllegalArgumentException e) {
						Logger.d("BluetoothCommManager", "Receiver not registered--2--");
					} catch (Exception e) {
						Logger.d("BluetoothCommManager", "--unknown Exception catched--2--");
					}	        
				}
			}
			searchContext=context;
			searchListener=listener;
			deviceMap=new HashMap();
	        opening=false;
	        if(null==defaultAdapter){
	        	result = -1;
	        }
	        else{	        
	        	// The same switch-on sequence as the open methods, but the state receiver is
	        	// registered on the search context.
	        	if(!defaultAdapter.isEnabled()){
	        		Logger.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
	        		HandlerThread broadcastThread=new HandlerThread("BluetoothOPThread");
	        		broadcastThread.start();
	        		Handler broadcastHandler=new Handler(broadcastThread.getLooper());
	        		try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
	        		try{
	        			searchContext.registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null,broadcastHandler);	        	
	        		}catch (IllegalStateException e) {
	        			e.printStackTrace();
	        			Logger.e("BluetoothCommManager", "startDiscovery-IllegalStateException--4-1-");
	        			broadcastThread.quit();
	        			return -3;
					} catch (Exception e){
	                	Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--1--");
	                	broadcastThread.quit();
	                	return -3;
	                }        	        		
	        			        		
	        		if(!defaultAdapter.enable()){
	        			Logger.e("BluetoothCommManager", "Bluetooth is opening failed !");
	        			try{
	                		searchContext.unregisterReceiver(adapterStateReceiver);
	                	}	        					        
		                catch (IllegalArgumentException e) {
		                	Logger.d("BluetoothCommManager", "IllegalArgumentException");
						} catch (Exception e) {
							Logger.d("BluetoothCommManager", "--unknown Exception catched--3--");
						}	      
	        			broadcastThread.quit();
	        			return result;
	        		}	   
	        		enableCondition.block(10000);	
	    			enableCondition.close();
	    			broadcastThread.quit();
	    			try{
	                		searchContext.unregisterReceiver(adapterStateReceiver);
	                }       			     
		            catch (IllegalArgumentException e) {
		            	Logger.d("BluetoothCommManager", "IllegalArgumentException");
					} catch (Exception e) {
						Logger.d("BluetoothCommManager", "--unknown Exception catched--4--");
					}   
		            if (!bluetoothEnabled){
	        			return result;
	        		}
	            }
                // A running scan is cancelled so it can restart with the receivers registered
                // below.
                if(defaultAdapter.isDiscovering()){
        			Logger.e("BluetoothCommManager", "startDiscovery()--is discovering, cancelDisCovery");
        			defaultAdapter.cancelDiscovery();
        		}	        	
                // Unregistering first keeps the receiver from being registered twice on the same
                // context.
                try{
                	searchContext.unregisterReceiver(discoveryReceiver);	        				
                }catch (IllegalArgumentException e) {
                	Logger.d("BluetoothCommManager", "Receiver not registered--3--");
				} catch (Exception e) {
					Logger.d("BluetoothCommManager", "--unknown Exception catched--5--");
				}    
	     	    try {
	     	    	// One registration for each broadcast action.
	     	    	searchContext.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));	        
	                searchContext.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));	        
	                searchContext.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
				}
	     	    catch (IllegalStateException  e) {
		        	e.printStackTrace();
		        	Logger.e("BluetoothCommManager", "startDiscovery-IllegalStateException--4-2-");
		        	return -3;
				} catch (Exception e) {
					Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--2--");
					return -3;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                Logger.d("BluetoothCommManager", "Scanning timeout="+timeOut);
				if(scanTimeoutTimer!=null){
					Logger.d("BluetoothCommManager", "cancel mScanTimeoutTimer--1");
					scanTimeoutTimer.cancel();
					scanTimeoutTimer=null;
				}
				// The timeout timer is armed before the scan starts; ScanTimeoutTask runs after
				// timeOut ms.
				scanTimeoutTimer=new Timer();
				scanTimeoutTimer.schedule(new ScanTimeoutTask(this), timeOut);	     	    
	            // startDiscovery() returning false gives -3 and removes the receiver again.
	            if (!defaultAdapter.startDiscovery()) {
	    			Logger.e("BluetoothCommManager", "mBluetoothAdapter.startDiscovery() failed");
	    			if(null==searchContext){
						Logger.e("BluetoothCommManager", "startDiscovery()-2-sSearchDeviceContext==null");
					}else{
						try {
							searchContext.unregisterReceiver(discoveryReceiver);
						} catch (IllegalArgumentException e) {
							Logger.d("BluetoothCommManager", "Receiver not registered--4--");
						} catch (Exception e) {
							Logger.d("BluetoothCommManager", "--unknown Exception catched--6--");
						}	        
					}   
	    			result = -3;
	    		}
	            else{
	            	result = 0;
	            }
	        }
		}
		return result;
	}	

	/**
	 * Open used by calibrateCommParameter. The number of bluetoothParam is applied through
	 * setTestBluetoothParameter before connecting. Otherwise it follows openDevice's sequence and
	 * return codes, and it also stores the address and resets counters kept only for this method.
	 */
	public synchronized int openDevice2(String addr, BluetoothCommParam bluetoothParam) {
		int result = 0;
		openLock.lock();
		if(true==connected){
			openLock.unlock();
			return result;
		}
		Logger.d("BluetoothCommManager", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");
		Logger.d("BluetoothCommManager", "mac=" + addr);
		Logger.d("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
		this.opening=true;
		// Any running device search is stopped before connecting.
		CommunicationManagerBase.stopSearchDevices();
		this.connectMAC=addr;
		isOpenCancelled=false;
		failCount=0;
		pairRequestCount=0;
		communicationMode=0;
		lastError=-1;
		scanTimedOut=false;
		// A fresh, closed condition for this open's pairing wait.
		pairCondition=new ConditionVariable();
		pairAttempts=0;
		userBreak=false;
		bluetoothOpenedByApp=false;
		abortRequested=false;
		stateLock = new ReentrantLock();
		closing2 = false;
		setupFailed=false;
		ackReceived = false;
		ackSent=false;	
		if(scanTimeoutTimer!=null)
		{
			Logger.d("BluetoothCommManager", "tryOpenDevice--cancel mScanTimeoutTimer--2");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer=null;
		}

		// Parser reset under queueLock, as in every open.
		synchronized (queueLock) {
			frameState = FrameState.STX;
			sendQueue.clear();
			receiveQueue.clear();
			packetBuffer = new PacketBuffer();
			sequenceNumber = 0;
		}

		if (!BluetoothAdapter.checkBluetoothAddress(addr)) {
			Logger.e("BluetoothCommManager", "tryOpenDevice--bluetooth device is not legal,"+addr);
			openLock.unlock();
			return -1;
		}
		bluetoothAdapter = defaultAdapter;
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(addr);
		remoteDevice = device;
		connectedDevice=device;

		// Adapter off: it is switched on and the open waits up to 10 s for the state receiver, as
		// connectDevice does.
		if (!bluetoothAdapter.isEnabled()) {
			Logger.e("BluetoothCommManager", "tryOpenDevice--Bluetooth is not open,opening now!");
			HandlerThread broadcastThread = new HandlerThread(
					"BluetoothOPThread");
			broadcastThread.start();
			Handler broadcastHandler = new Handler(broadcastThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				appContext.registerReceiver(adapterStateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED),null,broadcastHandler);
				
			}catch (IllegalStateException e) {
				e.printStackTrace();
				Logger.e("BluetoothCommManager", "tryOpenDevice--IllegalStateException--1-1-");
				broadcastThread.quit();
				openLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("BluetoothCommManager", "tryOpenDevice--registerReceiver-unknow Exception catched--3--");
				broadcastThread.quit();
				openLock.unlock();
				return -2;
			}			

			if (!bluetoothAdapter.enable()) {
				Logger.e("BluetoothCommManager", "tryOpenDevice--Bluetooth is opening failed !");
				try{
        		appContext.unregisterReceiver(adapterStateReceiver);
        	}	        					        
                catch (IllegalArgumentException e) {
                	Logger.d("BluetoothCommManager", "tryOpenDevice--IllegalArgumentException");
				} catch (Exception e) {
					Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--9--");
				} 	
				broadcastThread.quit();
				openLock.unlock();
				return -2;
			}		
			
			enableCondition.block(10000);	
			enableCondition.close();
			try{
        		appContext.unregisterReceiver(adapterStateReceiver);
        	}	        					        
                catch (IllegalArgumentException e) {
                	Logger.d("BluetoothCommManager", "tryOpenDevice--IllegalArgumentException");
				} catch (Exception e) {
					Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--10--");
				} 	
			broadcastThread.quit();
			if (!bluetoothEnabled){
				openLock.unlock();
				return -2;
				}
		}
		if (bluetoothAdapter.isDiscovering()) {
			Logger.e("BluetoothCommManager", "tryOpenDevice--is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		// 注册配对请求和绑定状态广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// Bond-state changes are watched too, because this open may bond.
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);  
		filter.setPriority(Integer.MAX_VALUE);
		
		try {
			appContext.registerReceiver(pairingReceiver,filter,null,broadcastHandler);

		}catch (IllegalStateException e) {
			e.printStackTrace();
			Logger.e("BluetoothCommManager", "tryOpenDevice--IllegalStateException--2-1-");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("BluetoothCommManager", "tryOpenDevice--registerReceiver-unknow Exception catched--4--");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		}	
										
		closeRequested = false;
		Logger.d("BluetoothCommManager", "tryOpenDevice----ConnectStateReceiverRegistered="
				+ connectStateReceiverRegistered);
		// The ACL receiver is registered only when it is not registered already.
		if (!connectStateReceiverRegistered) {
			try {
				appContext.unregisterReceiver(aclDisconnectReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				Logger.d("BluetoothCommManager", "tryOpenDevice--Receiver not registered--7--");
			} catch (Exception e) {				
				Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--11--");
			}
			broadcastThread2 = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			broadcastThread2.start();
			broadcastHandlerConnect = new Handler(broadcastThread2.getLooper());				
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter1.setPriority(Integer.MAX_VALUE);
			try {
				appContext.registerReceiver(aclDisconnectReceiver, filter1,null,broadcastHandlerConnect);
				
			}  catch (IllegalStateException e) {
				e.printStackTrace();
				Logger.e("BluetoothCommManager", "tryOpenDevice--IllegalStateException--3-1-");
				
				broadcastThread.quit();
				try{
					appContext.unregisterReceiver(pairingReceiver);
				} 
				catch(IllegalArgumentException e2){
						Logger.e("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				}
				catch (Exception e2) {					
					Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--12--");
				}
				broadcastThread2.quit();
				openLock.unlock();
				return -2;

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("BluetoothCommManager", "tryOpenDevice--registerReceiver-unknow Exception catched--5--");
				
				broadcastThread.quit();
				try{
					appContext.unregisterReceiver(pairingReceiver);
					} 
					catch(IllegalArgumentException e2){
							Logger.e("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
					}
					catch (Exception e2) {					
						Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--12--");
					}
					broadcastThread2.quit();
				openLock.unlock();
				return -2;
			}  
			connectStateReceiverRegistered = true;		
		}
		// Applies the chosen parameter set; number 0 switches test mode off.
		setTestBluetoothParameter(true, bluetoothParam.bluetoothParamNumber);
		setupConnectionSuccess = false; 
		setupConnectionThread = new SetupConnectionThread(this, device);
		Logger.d("BluetoothCommManager", "tryOpenDevice----cancelDiscovery");
		// Discovery is cancelled once more right before the connect starts.
		bluetoothAdapter.cancelDiscovery();
		Logger.d("BluetoothCommManager", "phone model=" + Build.MODEL);
		
		// When ackFrameNum is 0, bonding is skipped and the connection thread is started at once.
		if (ackFrameNum == 0) {
 			Logger.d("BluetoothCommManager", "tryOpenDevice--par file indicate this phone can not pair here.");
 			setupConnectionThread.setDaemon(true);   
 			setupConnectionThread.start();			
 			setPendingCount(1);
		} else {
 			// Unbonded device: try to bond first. createBond returning false still lets the
 			// connect go ahead; true leads to a wait of up to 40 s for pairing.
 			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				bondedBefore = false;
				try {					
					if (!ClsUtils.createBond(device.getClass(), device)) {
						Logger.e("BluetoothCommManager", "tryOpenDevice--ClsUtils.createBond fail.");
						setupConnectionThread.setDaemon(true);    
						setupConnectionThread.start();
						setPendingCount(1);
					} else
					{
						Logger.d("BluetoothCommManager", "tryOpenDevice----wait pair");
						// The wait ends when pairCondition is opened or after 40 s; the bond state
						// read afterwards decides what follows.
						pairCondition.block(40000);
						pairCondition.close();
						pairCondition = null;
						// 当配对超时到再次搜索，不能完成配对。不能开连接，
						if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
							// Bonding did not finish: both receivers are undone, the setup thread,
							// not yet started, is dropped, and the open fails with -2.
							broadcastThread.quit();
							try{
						           appContext.unregisterReceiver(pairingReceiver);
						    	}	        					        
						        catch (IllegalArgumentException e) {
						        	Logger.e("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
								} catch (Exception e) {
									Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--13--");
								}  
							if(broadcastThread2!=null){					
								broadcastThread2.quit();
								broadcastThread2=null;
							}
							else{
								Logger.d("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
							}
							try{
								appContext.unregisterReceiver(aclDisconnectReceiver);
								connectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e) {
								Logger.d("BluetoothCommManager", "tryOpenDevice--Receiver not registered--133--");
							} catch (Exception e) {				
								Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--14--");
							}
							setPendingCount(0);
							if (setupConnectionThread != null) {
								setupConnectionThread.cancel();
								SetupConnectionThread connThread = setupConnectionThread;
								setupConnectionThread = null; 
								connThread.interrupt();
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Logger.e("BluetoothCommManager", "tryOpenDevice----pair timeout or pinCode wrong");
							openLock.unlock();
							return -2;
						}
						else{
							setupConnectionThread.setDaemon(true);   
			 				setupConnectionThread.start();
			 				setPendingCount(1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("BluetoothCommManager", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
					// An exception from the bonding attempt. While the setup thread field is still
					// set, the connect goes ahead without bonding; the cleanup below runs only
					// when the field is null.
					if (setupConnectionThread == null) {
						Logger.e("BluetoothCommManager", "tryOpenDevice--mSetupConnectionThread=null--1--");					
							
						broadcastThread.quit();
						try{
					           appContext.unregisterReceiver(pairingReceiver);
					    	}	        					        
					        catch (IllegalArgumentException e2) {
					        	Logger.e("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e2) {
								Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--13--");
							}  
						if(broadcastThread2!=null){					
							broadcastThread2.quit();
							broadcastThread2=null;
						}
						else{
							Logger.d("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
						}
						try{
							appContext.unregisterReceiver(aclDisconnectReceiver);
							connectStateReceiverRegistered = false;
						} catch (IllegalArgumentException e2) {
							Logger.d("BluetoothCommManager", "tryOpenDevice--Receiver not registered--133--");
						} catch (Exception e2) {				
							Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--14--");
						}
						setPendingCount(0);
						if (setupConnectionThread != null) {
							setupConnectionThread.cancel();
							SetupConnectionThread connThread = setupConnectionThread;
							setupConnectionThread = null; 
							connThread.interrupt();
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						Logger.e("BluetoothCommManager", "tryOpenDevice----mSetupConnectionThread=null,return -2");
						openLock.unlock();
						return -2;
					}
					setupConnectionThread.setDaemon(true);   
	 				setupConnectionThread.start();	 				
	 				setPendingCount(1);
				}
			} else {// 直接简历无线连接
				// Already bonded, or bonding in progress: connect directly.
				bondedBefore = true;
				Logger.d("BluetoothCommManager", "tryOpenDevice--bonded last time, connect directly");
				setupConnectionThread.setDaemon(true);   
 				setupConnectionThread.start();
 				setPendingCount(1);
			}
		}
		long now=System.currentTimeMillis();
		// Up to 60 s for SetupConnectionThread's result.
		connectCondition.block(60000);
		connectCondition.close();
		long diff=System.currentTimeMillis()-now;
		broadcastThread.quit();
		try{
           appContext.unregisterReceiver(pairingReceiver);
    	}	        					        
        catch (IllegalArgumentException e) {
        	Logger.e("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e) {
			Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--15--");
		}  
		if (setupConnectionSuccess) {			
			// breakOpenProcess was called during the wait: the new link is torn down again and the
			// open reports -2.
			if (userBreak) {
				Logger.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
				closeResourceInner();
				openLock.unlock();
				return -2; 
			}
			Logger.e("BluetoothCommManager", "tryOpenDevice--creat CtrlThread");
			ctrlThread = new CtrlThread(this);
			ctrlThread.start();	
			Logger.e("BluetoothCommManager", "tryOpenDevice--creat UnpackDataThread");
			unpackThread = new UnpackDataThread(this);
			unpackThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// connected is set only after the workers have started and the 100 ms pause has
			// passed.
			connected = true;
			exchangeInProgress = false;
			setPendingCount(2);
		    Logger.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth success");
			openLock.unlock();
			return 0;
		}
		else {
			Logger.e("BluetoothCommManager", "tryOpenDevice--mSetupConnectionSuccess=" + setupConnectionSuccess);
			if(broadcastThread2!=null){					
				broadcastThread2.quit();
				broadcastThread2=null;
			}
			else{
				Logger.d("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
			}
			try{
				appContext.unregisterReceiver(aclDisconnectReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e2) {
				Logger.d("BluetoothCommManager", "tryOpenDevice--Receiver not registered--133--");
			} catch (Exception e2) {				
				Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--16--");
			}  
			
			setupFailed = true;
			setPendingCount(0);
			if (setupConnectionThread != null) {
				// BreakOpenThread runs while this thread waits up to 10 s on abortCondition; then
				// the setup thread is dropped and interrupted.
				BreakOpenThread breakThread=new BreakOpenThread(this);
				breakThread.start();
				abortCondition.block(10000);
				abortCondition.close();
				SetupConnectionThread connThread = setupConnectionThread;
				setupConnectionThread = null;				
				connThread.interrupt();

			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			Logger.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed");
			openLock.unlock();	
			// 等待接近超时则视为连接超时
			if(diff > 59000)	
				return -3;
			else
				return -2;
		}		
	}

    /**
     * Downloads a LANDI-UNS file to the device: checks the file, optionally clears the device
     * buffer, performs the handshake, sends the file in frames and reports the outcome to the
     * callback from a separate thread.
     */
    public void download(String filepath, DownloadCallback downloadCallback) {
        // callback2 is set before any check, so even the not-open failure reaches the caller's
        // onError.
        this.callback2 = downloadCallback;

        // Not open: the fields are reset and onError(DOWNLOAD_ERROR_CODE) runs on a new thread, as
        // on every failure path below.
        if (!connected) {
            Logger.error("BluetoothCommManager", "downLoad_new-1-: Device is not open");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }
        // From here downloadFlag keeps exchangeData and cancelExchange out until a path clears it.
        this.activeCallback = downloadCallback;
        downloadFlag = true;
        downloadState = DownloadState.DOWNLOAD_START;
        downloadAborted = false;
        downloadEnded = false;
        downloadIndex = 0;
        for (int j = 0; j < downloadRcvData.length; j++) {
            downloadRcvData[j] = 0x00;
        }
        String fileName = filepath;
        int fileLen = 0;
        int fileRead = 0;
        int i = 0;
        int totalFrame = 0;
        byte cac_uns_CRC16_hi = 0;
        byte cac_uns_CRC16_low = 0;
        byte[] fileData = null;

        int realsize = 0;
        int readLen = 0;
        int sendLen = 0;
        int sendLeft = 0;
        int rcvFrameno = 0;

        FileInputStream is = null;
        Logger.debug("BluetoothCommManager", "downLoad_new-3-:filePath=" + fileName);
        try {
            is = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.debug("BluetoothCommManager", "downLoad_new-4-:downLoad FileNotFoundException--1");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }
        try {
            // available() is taken as the file length, and the file is read with a single read
            // call; a short read fails the download instead of being retried.
            fileLen = is.available();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("BluetoothCommManager", "downLoad_new-5-:downLoad IOException--1");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        fileData = new byte[fileLen];

        try {
            fileRead = is.read(fileData);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("BluetoothCommManager", "downLoad_new-6-: is.read failed--IOException--");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        if (fileRead != fileLen) {
            Logger.error("BluetoothCommManager", "downLoad_new-7-: file size!=readLen,size="
                    + fileLen + ",readLen=" + fileRead);
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }


        // Files under 16 bytes cannot hold the type header.
        if (fileRead < 16) {
            Logger.error("BluetoothCommManager", "downLoad_new-8-:fileLen<16, no surport this file");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        // The stream is closed before the transfer starts; a failing close also ends the download.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("BluetoothCommManager", "downLoad_new-9-: is.close() failed--IOException--11--");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        // The first 16 bytes form the type header.
        byte[] mHeadData = new byte[16];
        for (i = 0; i < 16; i++) {
            mHeadData[i] = fileData[i];
        }

        String fileTypeString = null;

        try {
            // Decoded as UTF-8 and searched for the type marker anywhere in the header. Every Java
            // runtime supports UTF-8, so the catch below is not reached in practice.
            fileTypeString = new String(mHeadData, new String("UTF-8"));
            Logger.debug("BluetoothCommManager", "downLoad_new-10-:fileTypeString=" + fileTypeString);
            if (!fileTypeString.contains("LANDI-UNS")) {
                Logger.error("BluetoothCommManager", "downLoad_new-12-:no surport type");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            }

            Logger.debug("BluetoothCommManager", "downLoad_new-11-:file is UNS file");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.error("BluetoothCommManager", "downLoad_new-13-:UnsupportedEncodingException");
        }

        // Clear step, run only for newDownload: sends 0x30 0x43 and needs the reply 0x30 0x05.
        // Every failure here also clears clearDownloadFlag.
        if (clearDownloadFlag) {
            Logger.info("BluetoothCommManager", "downLoad_new-16-0-clear device buffer");
            sendBuffer.clear();
            sendBuffer.add((byte) 0x30);
            sendBuffer.add((byte) 0x43);
            downloadIndex = 0;
            for (int k = 0; k < downloadRcvData.length; k++) {
                downloadRcvData[k] = 0x00;
            }
            downloadAborted = false;
            downloadEnded = true;
            if (sendData(sendBuffer, 10000) < 0) {
                Logger.debug("BluetoothCommManager", "downLoad_new-16-1-:downloadSendData failed");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                clearDownloadFlag = false;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            }
            Logger.debug("BluetoothCommManager", "downLoad_new-17-1-:mDownLoadCondition block");
            downloadCondition.block(10 * 1000);
            downloadCondition.close();
            Logger.debug("BluetoothCommManager", "downLoad_new-18-1-:mDownLoadCondition close");
            Logger.debug("BluetoothCommManager", "downLoad_new-19-1-:mDownloadState=" + downloadState);

            // Only DOWNLOAD_RECEIVE goes on to the reply check.
            if (downloadState != DownloadState.DOWNLOAD_RECEIVE) {
                switch (downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        Logger.error("BluetoothCommManager", "downLoad_new-20-1-:DOWNLOAD_TIMEOUT");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        clearDownloadFlag = false;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;


                    case DOWNLOAD_ERROR:
                        Logger.error("BluetoothCommManager", "downLoad_new-21-1-:DOWNLOAD_ERROR");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        clearDownloadFlag = false;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;


                    default:
                        Logger.error("BluetoothCommManager", "downLoad_new-22-1-:default--DOWNLOAD_ERROR");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        clearDownloadFlag = false;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;
                }
            } else if ((downloadRcvData[0] != 0x30) || (downloadRcvData[1] != 0x05)) {
                Logger.error("BluetoothCommManager", "downLoad_new-23-1-:clear device buf failed");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                clearDownloadFlag = false;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            } else {
                Logger.debug("BluetoothCommManager", "downLoad_new-23-2-:clear device buf successful");
            }
        }

        // downLoadHandShake

        // Start CRC
        Crc16Calculator crcCalculator = new Crc16Calculator();
        // CRC over the whole file, split into high and low bytes for the handshake.
        short crc16_value = crcCalculator.calculate(fileData);

        cac_uns_CRC16_low = ((byte) (crc16_value & 0xff));
        cac_uns_CRC16_hi = ((byte) ((crc16_value >> 8) & 0xff));
        Logger.debug("BluetoothCommManager", "downLoad_new-14-:cac_uns_CRC16_hi=" + (cac_uns_CRC16_hi & 0xff)
                + ",cac_uns_CRC16_low=" + (cac_uns_CRC16_low & 0xff) + ",cac_uns_CRC16="
                + (crc16_value & 0xffff));
        // Example: 10000 bytes give 3 frames of 4096.
        totalFrame = (fileLen + 4096 - 1) / 4096;

        byte[] mDownLoadHandshakeMessage = new byte[20];

        // Handshake: 0x70, CRC high, CRC low, then the file length big-endian; for 10000 bytes the
        // length bytes are 00 00 27 10.
        mDownLoadHandshakeMessage[0] = (byte) 0x70;
        mDownLoadHandshakeMessage[1] = cac_uns_CRC16_hi;
        mDownLoadHandshakeMessage[2] = cac_uns_CRC16_low;
        mDownLoadHandshakeMessage[3] = (byte) ((fileLen >> 24) & 0xff);
        mDownLoadHandshakeMessage[4] = (byte) ((fileLen >> 16) & 0xff);
        mDownLoadHandshakeMessage[5] = (byte) ((fileLen >> 8) & 0xff);
        mDownLoadHandshakeMessage[6] = (byte) ((fileLen) & 0xff);

        Logger.debug("BluetoothCommManager", "downLoad_new-15-:size=" + fileLen + ",data[3]="
                + (mDownLoadHandshakeMessage[3] & 0xff) + ",data[4]="
                + (mDownLoadHandshakeMessage[4] & 0xff) + ",data[5]="
                + (mDownLoadHandshakeMessage[5] & 0xff) + ",data[6]="
                + (mDownLoadHandshakeMessage[6] & 0xff));

        sendBuffer.clear();
        // Seven of the twenty bytes are sent.
        for (int k = 0; k < 7; k++) {
            sendBuffer.add(mDownLoadHandshakeMessage[k]);
        }
        // Reply buffer cleared and downloadEnded set, so this step also gets the reply timer.
        downloadIndex = 0;
        for (int k = 0; k < downloadRcvData.length; k++) {
            downloadRcvData[k] = 0x00;
        }
        downloadAborted = false;
        downloadEnded = true;
        if (sendData(sendBuffer, 10000) < 0) {
            Logger.debug("BluetoothCommManager", "downLoad_new-16-:downloadSendData failed");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }
        Logger.debug("BluetoothCommManager", "downLoad_new-17-:mDownLoadCondition block");
        downloadCondition.block(10 * 1000);
        downloadCondition.close();
        Logger.debug("BluetoothCommManager", "downLoad_new-18-:mDownLoadCondition close");
        Logger.debug("BluetoothCommManager", "downLoad_new-19-:mDownloadState=" + downloadState);

        if (downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (downloadState) {
                case DOWNLOAD_TIMEOUT:
                    Logger.error("BluetoothCommManager", "downLoad_new-20-:DOWNLOAD_TIMEOUT");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;


                case DOWNLOAD_ERROR:
                    Logger.error("BluetoothCommManager", "downLoad_new-21-:DOWNLOAD_ERROR");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;


                default:
                    Logger.error("BluetoothCommManager", "downLoad_new-22-:default--DOWNLOAD_ERROR");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;
            }
        } else if (downloadRcvData[0] != 0x70) {
            Logger.debug("BluetoothCommManager", "downLoad_new-23-:hand shake failed,tmprcv!=0x70");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        byte rcv_CRC16_hi = 0;
        byte rcv_CRC16_low = 0;

        // Bytes 1 and 2 of the answer are the CRC the device holds.
        rcv_CRC16_hi = downloadRcvData[1];
        rcv_CRC16_low = downloadRcvData[2];
        // the frame number is sent as two unsigned bytes
        rcvFrameno = 256 * (downloadRcvData[3] & 0xff) + (downloadRcvData[4] & 0xff);
        // Example: bytes 0x00 0x02 resume at frame 2 when the CRCs match; 0xFFFF counts as frame
        // 0, so every frame is sent.
        if (rcvFrameno == 0xFFFF) { rcvFrameno = 0; }

        Logger.debug("BluetoothCommManager", "downLoad_new-24-: rcv_CRC16_hi = " + rcv_CRC16_hi
                + ",rcv_CRC16_low=" + rcv_CRC16_low + ",rcvFrameno=" + rcvFrameno);

        // on a CRC mismatch every frame is sent, otherwise only frames from rcvFrameno on
        int is_CRC_mismatch;
        if ((cac_uns_CRC16_hi == rcv_CRC16_hi)
                && (cac_uns_CRC16_low == rcv_CRC16_low)) {
            Logger.debug("BluetoothCommManager", "downLoad_new-26-: receive crc==send crc");
            is_CRC_mismatch = 0;
        } else {
            Logger.debug("BluetoothCommManager", "downLoad_new-25-: receive crc!=send crc");
            is_CRC_mismatch = 1;
        }

        // ACK
        sendBuffer.clear();
        // Acknowledges with 0x06 0x42; the device must echo the same two bytes.
        sendBuffer.add((byte) 0x06);
        sendBuffer.add((byte) 0x42);
        downloadIndex = 0;
        for (int k = 0; k < downloadRcvData.length; k++) {
            downloadRcvData[k] = 0x00;
        }
        downloadAborted = false;
        downloadEnded = true;
        if (sendData(sendBuffer, 10000) < 0) {
            Logger.debug("BluetoothCommManager", "downLoad_new-27-:downloadSendData failed");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }
        Logger.debug("BluetoothCommManager", "downLoad_new-28-:mDownLoadCondition block");
        downloadCondition.block(10 * 1000);
        downloadCondition.close();
        Logger.debug("BluetoothCommManager", "downLoad_new-29-:mDownLoadCondition close");
        Logger.debug("BluetoothCommManager", "downLoad_new-30-:mDownloadState=" + downloadState);

        if (downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (downloadState) {
                case DOWNLOAD_TIMEOUT:
                    Logger.error("BluetoothCommManager", "downLoad_new-31-:DOWNLOAD_TIMEOUT");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;


                case DOWNLOAD_ERROR:
                    Logger.error("BluetoothCommManager", "downLoad_new-32-:DOWNLOAD_ERROR");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;


                default:
                    Logger.error("BluetoothCommManager", "downLoad_new-33-:default--DOWNLOAD_ERROR");
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    new Thread() {
                        @Override
                        public void run() {
                            callback2.onError(DOWNLOAD_ERROR_CODE);
                        }
                    }.start();
                    return;
            }
        } else if ((downloadRcvData[0] != 0x06)
                || (downloadRcvData[1] != 0x42)) {
            Logger.debug("BluetoothCommManager",
                    "downLoad_new-34-:hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        // 100 ms pause before the first frame.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.debug("BluetoothCommManager", "downLoad_new-35-:downLoad IOException");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
            return;
        }

        // 2048-byte payload buffer and the same payload behind a 4-byte header.
        byte[] SendData = new byte[4 * 512];
        byte[] SendFrameData = new byte[4 * 512 + 4];
        sendLen = 0;
        sendLeft = fileLen;
        for (i = 0; i < totalFrame; i++) {
            Logger.debug("BluetoothCommManager", "downLoad_new-36-: totalFrame=" + totalFrame + ",rcvFrameno=" + rcvFrameno + ",i=" + i);
            // each 4096-byte frame goes out as two 2048-byte parts
            for (int h = 0; h < 4096; h += 2048) {
                // Cancellation is checked before each half. The suspend command is sent, onError
                // runs whatever its result, and the fields and the cancel flag are reset.
                if (downloadCancelled2) {
                    int ret = downloadSuspendInternal();
                    if (ret == 0) {
                        Logger.debug("BluetoothCommManager", "downLoad_new-36-1-: downLoadSuspend ok");
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                    } else {
                        Logger.error("BluetoothCommManager", "downLoad_new-36-2-: downLoadSuspend failed");
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                    }
                    sendBuffer.clear();
                    downloadFlag = false;
                    downloadIndex = 0;
                    downloadAborted = false;
                    downloadEnded = true;
                    downloadState = DownloadState.DOWNLOAD_END;
                    downloadCancelled2 = false;
                    return;
                }

                // Up to 2048 bytes of what is left.
                if (sendLeft > 2048) {
                    readLen = 2048;
                } else {
                    readLen = sendLeft;
                }
                Logger.debug("BluetoothCommManager", "downLoad_new-37-: h=" + 0 + ",sendLen="
                        + sendLen + ",sendLeft=" + sendLeft);
                // The copy and the offsets advance even for skipped frames, so sendLen tracks the
                // file position.
                for (realsize = 0; realsize < readLen; realsize++) {
                    SendData[realsize] = fileData[realsize + sendLen];
                }

                sendLen = sendLen + realsize;
                sendLeft = fileLen - sendLen; //for next turn

                // A half is sent only when the CRCs differ or the frame is at or after the
                // device's resume point.
                if (is_CRC_mismatch != 0 || i >= rcvFrameno) {
                    // Header: frame number high byte and low byte, a flag byte, then 0.
                    SendFrameData[0] = (byte) (i / 256);
                    SendFrameData[1] = (byte) (i % 256);
                    // Flag 0x00 marks a full first half and 0x80 anything else. For a 5000-byte
                    // file, frame 0 sends 2048 (0x00) and 2048 (0x80). Frame 1 sends 904 bytes
                    // (0x80), then a half carrying only the header (0x80).
                    if ((h != 2048) && (realsize >= 2048)) {
                        SendFrameData[2] = (byte) 0x00;
                    } else {
                        SendFrameData[2] = (byte) 0x80;
                    }

                    SendFrameData[3] = (byte) 0x00;
                    Logger.debug("BluetoothCommManager", "sendData[2]=" + SendFrameData[2] + ",sendData[3]="
                            + SendFrameData[3] + ",realsize=" + realsize);

                    System.arraycopy(SendData, 0, SendFrameData, 4, realsize);

                    int sendFileSize;

                    sendFileSize = realsize + 4;

                    sendBuffer.clear();
                    for (int k = 0; k < sendFileSize; k++) {
                        sendBuffer.add(SendFrameData[k]);
                    }
                    // Frame sends get only the ACK timer, because downloadEnded is false.
                    downloadAborted = true;
                    downloadEnded = false;
                    // The 1000 ms request is raised by sendData to the 1500 ms ACK timeout of a
                    // 2052-byte message.
                    if (sendData(sendBuffer, 1000) < 0) {
                        Logger.debug("BluetoothCommManager", "downLoad_new-38-:downloadSendData failed");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;
                    }

                    Logger.debug("BluetoothCommManager", "downLoad_new-39-:mDownLoadCondition block");
                    downloadCondition.block(10 * 1000);
                    downloadCondition.close();
                    Logger.debug("BluetoothCommManager", "downLoad_new-40-:mDownLoadCondition close");
                    Logger.debug("BluetoothCommManager", "downLoad_new-42-:mDownloadState=" + downloadState);

                    // Each half must end in DOWNLOAD_SEND_OK.
                    if (downloadState != DownloadState.DOWNLOAD_SEND_OK) {
                        switch (downloadState) {
                            case DOWNLOAD_TIMEOUT:
                                Logger.error("BluetoothCommManager", "downLoad_new-43-:DOWNLOAD_TIMEOUT");
                                sendBuffer.clear();
                                downloadFlag = false;
                                downloadIndex = 0;
                                downloadAborted = false;
                                downloadEnded = true;
                                downloadState = DownloadState.DOWNLOAD_END;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        callback2.onError(DOWNLOAD_ERROR_CODE);
                                    }
                                }.start();
                                return;


                            case DOWNLOAD_ERROR:
                                Logger.error("BluetoothCommManager", "downLoad_new-44-:DOWNLOAD_ERROR");
                                sendBuffer.clear();
                                downloadFlag = false;
                                downloadIndex = 0;
                                downloadAborted = false;
                                downloadEnded = true;
                                downloadState = DownloadState.DOWNLOAD_END;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        callback2.onError(DOWNLOAD_ERROR_CODE);
                                    }
                                }.start();
                                return;


                            default:
                                Logger.error("BluetoothCommManager", "downLoad_new-45-:default--DOWNLOAD_ERROR");
                                sendBuffer.clear();
                                downloadFlag = false;
                                downloadIndex = 0;
                                downloadAborted = false;
                                downloadEnded = true;
                                downloadState = DownloadState.DOWNLOAD_END;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        callback2.onError(DOWNLOAD_ERROR_CODE);
                                    }
                                }.start();
                                return;
                        }
                    }

                    try {
                        // 30 ms pause after each half that was sent.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.debug("BluetoothCommManager", "downLoad_new-46-:downLoad IOException");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;
                    }
                }
            }

            // Progress is reported only for frames actually sent, counted from 1: sending frame 0
            // of 3 reports 1 of 3.
            if (is_CRC_mismatch != 0 || i >= rcvFrameno) {
                currentFrameIndex = i;
                this.totalFrames = totalFrame;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onProgress(currentFrameIndex + 1, totalFrames);
                    }
                }.start();
            }
        }

        // All frames handled: the five closing bytes are sent.
        if (i == totalFrame) {
            sendBuffer.clear();
            for (int k = 0; k < downloadPreamble.length; k++) {
                sendBuffer.add(downloadPreamble[k]);
            }
            downloadIndex = 0;
            for (int k = 0; k < downloadRcvData.length; k++) {
                downloadRcvData[k] = 0x00;
            }
            downloadAborted = false;
            downloadEnded = true;

            // Timeout grows with file size: 100000 bytes give 4000 + 6 = 4006 ms, and the wait
            // below adds 5 ms. For 10000 bytes the value is 406 ms; sendData then uses the 1500 ms
            // ACK timeout, while the downloadCondition wait stays at 411 ms.
            long downloadTimeout = (long)(0.04 * fileLen) + 6;
            Logger.debug("BluetoothCommManager", "downLoad_new-47-1-:size=" + fileLen + ",timeout=" + downloadTimeout);
            if (sendData(sendBuffer, downloadTimeout) < 0) {
                Logger.debug("BluetoothCommManager", "downLoad_new-47-:downloadSendData failed");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            }
            Logger.debug("BluetoothCommManager", "downLoad_new-48-:mDownLoadCondition block");
            downloadCondition.block(downloadTimeout + 5);
            downloadCondition.close();
            Logger.debug("BluetoothCommManager", "downLoad_new-49-:mDownLoadCondition close");
            Logger.debug("BluetoothCommManager", "downLoad_new-50-:mDownloadState=" + downloadState);

            if (downloadState != DownloadState.DOWNLOAD_RECEIVE) {
                switch (downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        Logger.error("BluetoothCommManager", "downLoad_new-51-:DOWNLOAD_TIMEOUT");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;


                    case DOWNLOAD_ERROR:
                        Logger.error("BluetoothCommManager", "downLoad_new-52-:DOWNLOAD_ERROR");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;


                    default:
                        Logger.error("BluetoothCommManager", "downLoad_new-53-:default--DOWNLOAD_ERROR");
                        sendBuffer.clear();
                        downloadFlag = false;
                        downloadIndex = 0;
                        downloadAborted = false;
                        downloadEnded = true;
                        downloadState = DownloadState.DOWNLOAD_END;
                        new Thread() {
                            @Override
                            public void run() {
                                callback2.onError(DOWNLOAD_ERROR_CODE);
                            }
                        }.start();
                        return;
                }
            }
            // Success needs the answer 0x60 0x05.
            if (downloadRcvData[0] != 0x60 || downloadRcvData[1] != 0x05) {
                Logger.debug("BluetoothCommManager", "downLoad_new-54-:download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
                sendBuffer.clear();
                downloadFlag = false;
                downloadIndex = 0;
                downloadAborted = false;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                new Thread() {
                    @Override
                    public void run() {
                        callback2.onError(DOWNLOAD_ERROR_CODE);
                    }
                }.start();
                return;
            }
            Logger.debug("BluetoothCommManager", "downLoad_new-55-:Download successful");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            // onSuccess runs on its own thread, then the link is closed with closeResource.
            new Thread() {
                @Override
                public void run() {
                    callback2.onSuccess();
                }
            }.start();
            this.closeResource();
        } else {
            Logger.debug("BluetoothCommManager", "downLoad_new-56-:Download failed--"
                    + i + " files downloaded");
            sendBuffer.clear();
            downloadFlag = false;
            downloadIndex = 0;
            downloadAborted = false;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            new Thread() {
                @Override
                public void run() {
                    callback2.onError(DOWNLOAD_ERROR_CODE);
                }
            }.start();
        }
    }

	/**
	 * Close variant that, when releaseFlag is true, first sends a close frame and waits for it to
	 * complete, then tears down like closeDevice. With false it goes straight to the teardown.
	 * Does nothing when no link is open.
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
		// Opening closeCondition releases any exchange still blocked.
		closeCondition.open();
		if (releaseFlag) {
			if (scanStarted) {
				scanStarted = false;
			}

			// State code 6: close frame sent.
			setPendingCount(6);
			exchangeInProgress = true;
			maxRetry = 0;
			// Close frame of type 83 without data, guarded by a 1000 ms ACK timer.
			BluetoothFrame closeFrame = new BluetoothFrame((byte) 83, null);
			ackTimeout = 1000;
			
			if (ackTimer != null) {
				ackTimer.cancel();
				ackTimer = null;
			}
			ackTimer = new Timer();
			ackTimer.schedule(new AckTimeoutTask(this), ackTimeout);
			exchangeData2(closeFrame);
			// release the lock while waiting for the close frame to be acknowledged
			openLock.unlock();
			// No time limit; openLock is taken again once closeCompleted has been opened.
			closeCompleted.block();
			closeCompleted.close();
			openLock.lock();
		}
		// From here the teardown matches closeResourceInner.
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
		if (setupConnectionThread != null) {
			setupConnectionThread.cancel();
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
	 * Feeds bytes into the frame parser and posts each complete frame to commHandler. The parser
	 * state survives between calls, so a frame may be split over any number of reads and one call
	 * may complete several frames. Problems are thrown as FrameException with codes -1 (STX), -2
	 * (length), -3 (type), -4 (LRC) and -5 (ETX), passed on through rethrow.
	 */
	public void unpackBluetoothFrame(byte data[], int dataReadLength) {
		String tag = "BluetoothCommManager";

		try {
			synchronized (queueLock) {
				// Only the first dataReadLength bytes of data are taken.
				for (int i = 0; i < dataReadLength; i++) {
					sendQueue.add(Byte.valueOf(data[i]));
				}

				Logger.amount(tag, "UnPackBluetoothFrame, rawDataList.size="
						+ sendQueue.size() + ",curUnpackState=" + frameState);

				// Each pass handles at most one byte and moves the state on; a zero-length frame
				// passes through FRAMEDATA without consuming a byte.
				while (sendQueue.size() != 0) {
					switch ( frameState) {
					case STX: {
						Logger.amount(tag, "STX");
						// A first byte other than 2 throws -1; the byte stays in sendQueue and the
						// state stays STX.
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
						// Accepted frame types are 80, 83, 65, 78, 77, 68 and 67; any other throws
						// -3.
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
						// Precedence makes this 0 | (0xFF00 & (b << 8)); the mask drops the sign
						// extension, so a high byte of 0x81 gives 0x8100.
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
						// The low byte is added under 0xFF: high 0x01 and low 0x2C give frame
						// number 300.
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
						// The same high-byte build as the frame number, but stored in a short.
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
						// Because the length is a short, a high byte of 0x80 or more makes it
						// negative and throws -2; lengths from 0 to 32767 pass.
						if (downloadFrameNum < 0 || downloadFrameNum > 0xfffe) {
							Logger.amount(tag, "FrameLength is wrong!");
							FrameException ex = new FrameException(
									"FrameLength is wrong!");
							ex.setErrorCode(-2);
							throw ex;
						}
						sequenceNumber = (byte) (sequenceNumber ^ ((Byte) sendQueue
								.get(0)).byteValue());
						sendQueue.remove(0);
						packetBuffer.setFrameLength(downloadFrameNum);
						frameState =FrameState.FRAMEDATA;
						break;

					case FRAMEDATA:
						// One data byte per pass until the declared length is reached; a
						// zero-length frame goes straight to the LRC state.
						if (receiveQueue.size() < packetBuffer
								.getFrameLength()) {
							sequenceNumber = (byte) (sequenceNumber ^ ((Byte) sendQueue
									.get(0)).byteValue());
							receiveQueue.add((Byte) sendQueue.get(0));
							sendQueue.remove(0);
						}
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
						// The LRC byte must equal the XOR of the type, number, length and data
						// bytes. Example: type 0x44, number 00 01, length 00 01 and data 0x10 give
						// 0x44 ^ 0x01 ^ 0x01 ^ 0x10 = 0x54.
						byte compareLrc = ((Byte) sendQueue.get(0)).byteValue();
						sendQueue.remove(0);
						Logger.amount(tag,
								(new StringBuilder(" calcLRC:"))
										.append(0xff & sequenceNumber)
										.append(" compareLRC:")
										.append(0xff & compareLrc)
										.toString());
						if (sequenceNumber == compareLrc) {
							packetBuffer.setLrc(compareLrc);
							// The running LRC is reset only after a match, ready for the next
							// frame.
							sequenceNumber = 0;
							frameState =FrameState.FRAMEETX;
						} else {
							FrameException ex = new FrameException(
									(new StringBuilder("FrameLRC is wrong! calcLRC:"))
											.append(0xff & sequenceNumber)
											.append(" compareLRC:")
											.append(0xff & compareLrc)
											.toString());
							// On a mismatch ackReceived is set under openLock before -4 is thrown.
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
						// ETX must be 3, otherwise -5 is thrown.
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
						// The data is copied because receiveQueue, which packetBuffer also holds,
						// is cleared for the next frame right after.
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
						// Under openLock, state 2 becomes 4 and ackSent is set; the frame then
						// goes to commHandler with arg1 0. Without a commHandler the frame is
						// dropped.
						openLock.lock();
						if (commHandler != null) {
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
			// Every Throwable goes through rethrow: runtime exceptions and errors leave unchanged,
			// others wrapped.
			throw rethrow(throwable);
		}
	}

    /**
     * Download path for devices that do not answer the 0x80 probe; downLoad calls it on
     * DOWNLOAD_NO_COMMAND. The 16-byte header names the file type. A multi-file image is checked,
     * counted and announced once, then each sub-file goes through downloadSingleFile; any other
     * type is announced and sent as one file. Five closing bytes end a complete download, and
     * success closes the link.
     */
    public void downloadFile(String filePath, DownloadCallback downloadCallback) {
        this.callback2 = downloadCallback;
        byte[] rawFileData,typeInfo;
        FileInputStream is;
        int available,readLen,fileLen;
        String fileTypeString;
        short data_CRC16;
        byte uns_CRC16_low,uns_CRC16_hi;
        byte cac_uns_CRC16_low,cac_uns_CRC16_hi;
        int fileOffSet,fileNum;
        int i;
        int fileType,fileType2;
        int k;

        if (this.connected) {
            this.activeCallback = this.callback2;
            this.downloadFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_START;
            this.downloadEnded = false;
            this.downloadAborted = false;
            this.downloadIndex = 0;
            i = 0;
            while (i < this.downloadRcvData.length) {
                this.downloadRcvData[i] = (byte) 0;
                i++;
            }

            Logger.d("BluetoothCommManager","downLoad_old-3-: filePath="+filePath);

            try {
                is = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.d("BluetoothCommManager","downLoad_old-4-:downLoad FileNotFoundException");
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                new FileNotFoundEndThread(this).start();
                return;
            }
            try {
                // available() serves as the file length, and the file is read in one call.
                available = is.available();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d("BluetoothCommManager","downLoad_old-5-:downLoad IOException");
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                new FileAvailableErrorThread(this).start();
                return;
            }
            rawFileData = new byte[available];
            try {
                readLen = is.read(rawFileData);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager", "downLoad_old-6-: is.read failed--IOException--");
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                new FileReadErrorThread(this).start();
                return;
            }
            if (readLen != available) {
                Logger.e("BluetoothCommManager", "downLoad_old-7-: file size!=readLen,size=" + available + ",readLen=" + readLen);
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                new FileLengthMismatchThread(this).start();
                return;
            } else if (readLen < 16) {
                Logger.e("BluetoothCommManager", "downLoad_old-8-:fileLen<16, no surport this file");
                this.sendBuffer.clear();
                this.downloadFlag = false;
                this.downloadAborted = false;
                this.downloadIndex = 0;
                this.downloadEnded = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                new FileTooShortThread(this).start();
                return;
            } else {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e("BluetoothCommManager", "downLoad_old-9-: is.close() failed--IOException--11--");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new FileCloseErrorThread(this).start();
                    return;
                }
            }
            typeInfo = new byte[16];//文件类型信息指令的前16个字符
            for (i = 0; i < 16; i++) {
                typeInfo[i] = rawFileData[i];
            }
            // The first match wins, in this order; a header containing none of the names is
            // rejected.
            fileType = -1;
            try {
                fileTypeString = new String(typeInfo, new String("UTF-8"));
                Logger.d("BluetoothCommManager", "downLoad_old-10-:fileTypeString=" + fileTypeString);
                if (fileTypeString.contains("CTRL")) {
                    Logger.d("BluetoothCommManager","downLoad_old-11-:file is CTRL file");
                    fileType = 0;
                } else if (fileTypeString.contains("USER")) {
                    Logger.d("BluetoothCommManager","downLoad_old-12-:file is USER file");
                    fileType = 1;
                } else if (fileTypeString.contains("PAR")) {
                    Logger.d("BluetoothCommManager","downLoad_old-13-:file is PARA file");
                    fileType = 2;
                } else if (fileTypeString.contains("LANDI-UNS")) {
                    Logger.d("BluetoothCommManager","downLoad_old-14-:file is UNS file");
                    fileType = 3;
                } else if (fileTypeString.contains("FONT")) {
                    Logger.d("BluetoothCommManager","downLoad_old-15-:file is FONT file");
                    fileType = 4;
                } else if (fileTypeString.contains("USCFG")) {
                    Logger.d("BluetoothCommManager","downLoad_old-16-:file is USCFG file");
                    fileType = 5;
                } else if (fileTypeString.contains("DBCFG")) {
                    Logger.d("BluetoothCommManager","downLoad_old-17-:file is DBCFG file");
                    fileType = 6;
                } else if (fileTypeString.contains("PMPT")) {
                    Logger.d("BluetoothCommManager","downLoad_old-18-:file is PROMPT file");
                    fileType = 7;
                } else {
                    Logger.e("BluetoothCommManager","downLoad_old-19-:no surport type");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new UnsupportedFileTypeThread(this).start();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager","downLoad_old-20-:download:UnsupportedEncodingException");
            }
            fileType2 = fileType;
            // Multi-file image: bytes 16 and 17 hold a CRC of everything from byte 18 on, low byte
            // first, and bytes 18 and 19 hold the number of sub-files, low byte first.
            if (fileType2 == 3) {
                int j;
                int fileTypeInt;
                int allFileDataIndex;
                this.downloadCancelled = true;
                // Fewer than 20 bytes cannot hold the CRC and the count.
                if (readLen < 20) {
                    Logger.e("BluetoothCommManager","downLoad_old-26-:uns header too short");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new UnsCrcErrorThread(this).start();
                    return;
                }
                uns_CRC16_low = rawFileData[16];
                uns_CRC16_hi = rawFileData[17];
                Logger.d("BluetoothCommManager","downLoad_old-21-:rawFileData[16]=" + rawFileData[16] + ",rawFileData[17]=" + rawFileData[17] + ",rawFileData[18]=" + rawFileData[18] + ",rawFileData[19]=" + rawFileData[19]);
                Logger.d("BluetoothCommManager","downLoad_old-22-:((int)rawFileData[18])&0xff=" + (rawFileData[18] & 255));
                // Count with the low byte first: bytes 0x03 0x00 give 3.
                fileNum = ((((rawFileData[19] * 256) & 65280) + (rawFileData[18] & 255))+0);
                Logger.d("BluetoothCommManager","downLoad_old-23-:fileNum=" + fileNum);
                Logger.d("BluetoothCommManager","downLoad_old-24-:uns_CRC16_hi=" + uns_CRC16_hi + ",uns_CRC16_low=" + uns_CRC16_low);
                // The CRC is computed over byte 18 to the end and must match the stored one.
                byte[] rawFileData_part2 = new byte[(readLen - 18)];
                for (i = 18; i < readLen; i++) {
                    rawFileData_part2[i - 18] = rawFileData[i];
                }
                data_CRC16 = new Crc16Calculator().calculate(rawFileData_part2);
                cac_uns_CRC16_low = (byte) (data_CRC16 & 255);
                cac_uns_CRC16_hi = (byte) ((data_CRC16 >> 8) & 255);
                Logger.d("BluetoothCommManager","downLoad_old-25-:cac_uns_CRC16_hi=" + (cac_uns_CRC16_hi & 255) + ",cac_uns_CRC16_low=" + (cac_uns_CRC16_low & 255) + ",cac_uns_CRC16=" + (data_CRC16 & 65535));
                if (cac_uns_CRC16_low != uns_CRC16_low || cac_uns_CRC16_hi != uns_CRC16_hi) {
                    Logger.e("BluetoothCommManager","downLoad_old-26-:uns CRC wrong");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new UnsCrcErrorThread(this).start();
                    return;
                }
                this.downloadFailCount = 0;
                this.downloadRetryCount = 0;
                // First pass: every directory entry is validated and the frames are totalled
                // before anything is sent.
                for (k = 0; k < fileNum; k++) {
                    // Entry k lies at 128 + 32k and needs 8 bytes, so entry 0 needs an image of at
                    // least 136 bytes.
                    if ((long) k * 32 + 136 > readLen) {
                        Logger.e("BluetoothCommManager","downLoad_old-38-:k=" + k + ",uns entry out of range");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        new UnsSubTypeErrorThread(this).start();
                        return;
                    }
                    // Offset and length are little-endian 32-bit values: bytes 00 02 00 00 give
                    // offset 512.
                    fileOffSet = ((((rawFileData[(k*32)+131] * 256) * 256) * 256) & -16777216)
                            + (((rawFileData[(k*32)+130] * 256) * 256) & 16711680)
                            + ((rawFileData[(k*32)+129] * 256) & 65280)
                            + (rawFileData[(k*32)+128] & 255);
                    fileLen = ((((rawFileData[(k*32)+135] * 256) * 256) * 256) & -16777216)
                            + (((rawFileData[(k*32)+134] * 256) * 256) & 16711680)
                            + ((rawFileData[(k*32)+133] * 256) & 65280)
                            + (rawFileData[(k*32)+132] & 255);
                    Logger.d("BluetoothCommManager","downLoad_old-27-:k=" + k + ",fileOffSet=" + fileOffSet + ",fileLen=" + fileLen);
                    // The sub-file must lie inside the image and be at least 16 bytes long, to
                    // hold its own header.
                    if (fileOffSet < 0 || fileLen < 16 || (long) fileOffSet + fileLen > readLen) {
                        Logger.e("BluetoothCommManager","downLoad_old-38-:k=" + k + ",uns entry out of range");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        new UnsSubTypeErrorThread(this).start();
                        return;
                    }
                    typeInfo = new byte[16];
                    for (j = 0; j < 16; j++) {
                        typeInfo[j] = rawFileData[(fileOffSet+j)];
                    }
                    try {
                        fileTypeString = new String(typeInfo, new String("UTF-8"));
                        Logger.d("BluetoothCommManager","downLoad_old-28-:k=" + k + ",fileTypeString=" + fileTypeString);
                        if (fileTypeString.contains("CTRL")) {
                            Logger.d("BluetoothCommManager","downLoad_old-29-:k=" + k + ",file is CTRL file");
                        } else if (fileTypeString.contains("USER")) {
                            Logger.d("BluetoothCommManager","downLoad_old-30-:k=" + k + ",file is USER file");
                        } else if (fileTypeString.contains("PAR")) {
                            Logger.d("BluetoothCommManager","downLoad_old-31-:k=" + k + ",file is PARA file");
                            // Parameter sub-files count with at most 8192 bytes.
                            if (fileLen > 8192) {
                                Logger.d("BluetoothCommManager","downLoad_old-32-:k=" + k + ",PARA file--fileLen=" + fileLen + ",set it to 8192");
                                fileLen = 8192;
                            } else {
                                Logger.d("BluetoothCommManager","downLoad_old-33-:k=" + k + ",PARA file--fileLen=" + fileLen);
                            }
                        } else if (fileTypeString.contains("FONT")) {
                            Logger.d("BluetoothCommManager","downLoad_old-34-:k=" + k + ",file is FONT file");
                        } else if (fileTypeString.contains("USCFG")) {
                            Logger.d("BluetoothCommManager","downLoad_old-35-:k=" + k + ",file is USCFG file");
                        } else if (fileTypeString.contains("DBCFG")) {
                            Logger.d("BluetoothCommManager","downLoad_old-36-:k=" + k + ",file is DBCFG file");
                        } else if (fileTypeString.contains("PMPT")) {
                            Logger.d("BluetoothCommManager","downLoad_old-37-:k=" + k + ",file is PROMPT file");
                        } else {
                            Logger.e("BluetoothCommManager","downLoad_old-38-:k=" + k + ",no surport type--0");
                            this.sendBuffer.clear();
                            this.downloadFlag = false;
                            this.downloadAborted = false;
                            this.downloadIndex = 0;
                            this.downloadEnded = true;
                            this.downloadState = DownloadState.DOWNLOAD_END;
                            new UnsSubTypeErrorThread(this).start();
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger.e("BluetoothCommManager","downLoad_old-39-:i=" + 0 + ",UnsupportedEncodingException--11");
                    }

                    // Example: a 9000-byte sub-file adds (9000 + 4095) / 4096 = 3 frames.
                    int tmpfilefrag = (fileLen + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;
                    downloadFailCount += tmpfilefrag;
                    Logger.d("BluetoothCommManager","downLoad_old-40-:k=" + k + ",fileLen=" + fileLen + ",singleFileTotalFrame=" + tmpfilefrag);
                }
                Logger.d("BluetoothCommManager","downLoad_old-41-:AllFileTotalFrame=" + this.downloadFailCount);
                // Announcement: 112 followed by the image's stored CRC, high byte first.
                this.sendBuffer.clear();
                this.sendBuffer.add(Byte.valueOf((byte) 112));
                this.sendBuffer.add(Byte.valueOf(uns_CRC16_hi));
                this.sendBuffer.add(Byte.valueOf(uns_CRC16_low));
                this.downloadAborted = true;
                this.downloadEnded = false;

                if (sendData(this.sendBuffer, 1000L) < 0) {
                    Logger.d("BluetoothCommManager","downLoad_old-42-:downloadSendData failed");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new DownloadSendFailThread(this).start();
                    return;
                }
                Logger.d("BluetoothCommManager","downLoad_old-43-:mDownLoadCondition block");
                this.downloadCondition.block(10000);
                this.downloadCondition.close();
                Logger.d("BluetoothCommManager","downLoad_old-44-:mDownLoadCondition close");
                Logger.d("BluetoothCommManager","downLoad_old-45-:mDownloadState=" + this.downloadState);
                // Only DOWNLOAD_SEND_OK continues; the other states reset the fields and return
                // without starting a notifier thread.
                switch (this.downloadState) {
                    case DOWNLOAD_SEND_OK:
                        break;
                    case DOWNLOAD_TIMEOUT:
                        Logger.e("BluetoothCommManager","downLoad_old-46-:DOWNLOAD_TIMEOUT");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    case DOWNLOAD_ERROR:
                        Logger.e("BluetoothCommManager","downLoad_old-47-:DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    default:
                        Logger.e("BluetoothCommManager","downLoad_old-48-:default--DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                }
                // Second pass: the entries checked above are read again and each sub-file is sent.
                for (k = 0; k < fileNum; k++) {
                    fileOffSet = ((((rawFileData[(k*32)+131] * 256) * 256) * 256) & -16777216)
                            + (((rawFileData[(k*32)+130] * 256) * 256) & 16711680)
                            + ((rawFileData[(k*32)+129] * 256) & 65280)
                            + (rawFileData[(k*32)+128] & 255);
                    fileLen = ((((rawFileData[(k*32)+135] * 256) * 256) * 256) & -16777216)
                            + (((rawFileData[(k*32)+134] * 256) * 256) & 16711680)
                            + ((rawFileData[(k*32)+133] * 256) & 65280)
                            + (rawFileData[(k*32)+132] & 255);
                    Logger.d("BluetoothCommManager","downLoad_old-49-:i=" + k + ",fileOffSet=" + fileOffSet + ",fileLen=" + fileLen);
                    byte[] fileData = new byte[fileLen];
                    for (allFileDataIndex = fileOffSet; allFileDataIndex < fileOffSet + fileLen; allFileDataIndex++) {
                        fileData[allFileDataIndex - fileOffSet] = rawFileData[allFileDataIndex];
                    }
                    typeInfo = new byte[16];
                    for (j = 0; j < 16; j++) {
                        typeInfo[j] = fileData[j];
                    }
                    // Sub-file types map to the codes that downloadSingleFile understands.
                    fileTypeInt = -1;
                    try {
                        fileTypeString = new String(typeInfo, new String("UTF-8"));
                        Logger.d("BluetoothCommManager","downLoad_old-50-:i=" + k + ",fileTypeString=" + fileTypeString);
                        if (fileTypeString.contains("CTRL")) {
                            Logger.d("BluetoothCommManager","downLoad_old-51-:i=" + k + ",file is CTRL file");
                            fileTypeInt = 0;
                        } else if (fileTypeString.contains("USER")) {
                            Logger.d("BluetoothCommManager","downLoad_old-52-:i=" + k + ",file is USER file");
                            fileTypeInt = 1;
                        } else if (fileTypeString.contains("PAR")) {
                            Logger.d("BluetoothCommManager","downLoad_old-53-:i=" + k + ",file is PARA file");
                            fileTypeInt = 2;
                            if (fileLen > 8192) {
                                Logger.d("BluetoothCommManager","downLoad_old-54-:i=" + k + ",PARA file--fileLen=" + fileLen + ",set it to 8192");
                                fileLen = 8192;
                            } else {
                                Logger.d("BluetoothCommManager","downLoad_old-55-:i=" + k + ",PARA file--fileLen=" + fileLen);
                            }
                        } else if (fileTypeString.contains("FONT")) {
                            Logger.d("BluetoothCommManager","downLoad_old-56-:i=" + k + ",file is FONT file");
                            fileTypeInt = 4;
                        } else if (fileTypeString.contains("USCFG")) {
                            Logger.d("BluetoothCommManager","downLoad_old-57-:i=" + k + ",file is USCFG file");
                            fileTypeInt = 5;
                        } else if (fileTypeString.contains("DBCFG")) {
                            Logger.d("BluetoothCommManager","downLoad_old-58-:i=" + k + ",file is DBCFG file");
                            fileTypeInt = 6;
                        } else if (fileTypeString.contains("PMPT")) {
                            Logger.d("BluetoothCommManager","downLoad_old-59-:i=" + k + ",file is PROMPT file");
                            fileTypeInt = 7;
                        } else {
                            Logger.e("BluetoothCommManager","downLoad_old-60-:i=" + k + ",no surport type--0");
                            this.sendBuffer.clear();
                            this.downloadFlag = false;
                            this.downloadAborted = false;
                            this.downloadIndex = 0;
                            this.downloadEnded = true;
                            this.downloadState = DownloadState.DOWNLOAD_END;
                            new UnsFileTypeErrorThread(this).start();
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger.e("BluetoothCommManager","downLoad_old-61-:i=" + k + ",UnsupportedEncodingException--11");
                    }
                    byte[] paraData;
                    // A parameter sub-file is cut to its first 8192 bytes.
                    if (fileTypeInt == 2) {
                        paraData = new byte[fileLen];
                        for (allFileDataIndex = 0; allFileDataIndex < fileLen; allFileDataIndex++) {
                            paraData[allFileDataIndex] = fileData[allFileDataIndex];
                        }
                        if (downloadSingleFile(paraData, fileTypeInt, fileLen) != 0) {
                            // The first failing sub-file ends the loop; k then stays below
                            // fileNum.
                            break;
                        }
                        this.downloadRetryCount += (fileLen + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;//发送成功，累加其数据帧个数
                    } else if (downloadSingleFile(fileData, fileTypeInt, fileLen) != 0) {
                        break;
                    } else {
                        this.downloadRetryCount += (fileLen + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;//发送成功，累加其数据帧个数
                    }
                }
            } else {
                // Single file: announced with 112 and the CRC of the whole file.
                Logger.d("BluetoothCommManager","downLoad_old-62-: not uns file");
                data_CRC16 = new Crc16Calculator().calculate(rawFileData);
                uns_CRC16_low = (byte) (data_CRC16 & 255);
                uns_CRC16_hi = (byte) ((data_CRC16 >> 8) & 255);
                Logger.d("BluetoothCommManager","downLoad_old-63-:0x70+crc-- data_CRC16 = " + (data_CRC16 & '\uffff') + ",data_CRC16_hi=" + (uns_CRC16_hi & 255) + ",data_CRC16_low=" + (uns_CRC16_low & 255));
                this.sendBuffer.clear();
                this.sendBuffer.add(Byte.valueOf((byte) 112));
                this.sendBuffer.add(Byte.valueOf(uns_CRC16_hi));
                this.sendBuffer.add(Byte.valueOf(uns_CRC16_low));
                this.downloadAborted = true;
                this.downloadEnded = false;
                if (sendData(this.sendBuffer, 1000L) < 0) {
                    Logger.d("BluetoothCommManager","downLoad_old-64-:downloadSendData failed-");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new DataSendFailThread(this).start();
                    return;
                }
                Logger.d("BluetoothCommManager","downLoad_old-65-:mDownLoadCondition block");
                this.downloadCondition.block(10000);
                this.downloadCondition.close();
                Logger.d("BluetoothCommManager","downLoad_old-66-:mDownLoadCondition close");
                Logger.d("BluetoothCommManager","downLoad_old-67-:mDownloadState=" + this.downloadState);
                // Only DOWNLOAD_SEND_OK continues; other states reset the fields and return.
                switch (this.downloadState) {
                    case DOWNLOAD_SEND_OK:
                        this.downloadRetryCount = 0;
                        this.downloadCancelled = false;
                        if (fileType2 == 2) {
                            //若为参数文件，文件最大为8KB，即8192bytes
                            if (available > 8192) {
                                Logger.d("BluetoothCommManager","downLoad_old-71-:PARA file--size=" + available + ",set it to 8192");
                                available = 8192;
                            } else {
                                Logger.d("BluetoothCommManager","downLoad_old-72-:PARA file--fileLen=" + available);
                            }
                            //计算总帧数
                            this.downloadFailCount = (available + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;
                            Logger.d("BluetoothCommManager","downLoad_old-73-:AllFileTotalFrame=" + this.downloadFailCount);
                            //发送参数文件，最多发送前8192字节
                            byte[] smallFileData = new byte[available];
                            for (i = 0; i < available; i++) {
                                smallFileData[i] = rawFileData[i];
                            }
                            if (downloadSingleFile(smallFileData, fileType2, available) == 0) {
                                // k and fileNum are set so the common check below treats a single
                                // file like an image with one entry.
                                k = 1;
                            } else {
                                k = 0;
                            }
                            fileNum = 1;
                            break;
                        }
                        this.downloadFailCount = (available + MAX_DATA_LENGTH-1)/MAX_DATA_LENGTH;//计算总帧数
                        Logger.d("BluetoothCommManager","downLoad_old-74-:AllFileTotalFrame=" + this.downloadFailCount);
                        if (downloadSingleFile(rawFileData, fileType2, available) == 0) {
                            k = 1;
                        } else {
                            k = 0;
                        }
                        fileNum = 1;
                        break;
                    case DOWNLOAD_TIMEOUT:
                        Logger.e("BluetoothCommManager","downLoad_old-68-:DOWNLOAD_TIMEOUT");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    case DOWNLOAD_ERROR:
                        Logger.e("BluetoothCommManager","downLoad_old-69-:DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    default:
                        Logger.e("BluetoothCommManager","downLoad_old-70-:default--DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                }
            }
            Logger.d("BluetoothCommManager", "downLoad_old-75-:fileNum=" + fileNum + ",i=" + k);
            // All files sent: the five closing bytes go out and the reply is awaited for up to 10
            // s.
            if (k == fileNum) {
                this.sendBuffer.clear();
                for (i = 0; i < this.downloadPreamble.length; i++) {
                    this.sendBuffer.add(Byte.valueOf(this.downloadPreamble[i]));
                }
                this.downloadAborted = true;
                this.downloadEnded = false;
                if (sendData(this.sendBuffer, 1000L) < 0) {
                    Logger.d("BluetoothCommManager","downLoad_old-76-:downloadSendData failed");
                    this.sendBuffer.clear();
                    this.downloadFlag = false;
                    this.downloadAborted = false;
                    this.downloadIndex = 0;
                    this.downloadEnded = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    new PreambleSendFailThread(this).start();
                    return;
                }
                Logger.d("BluetoothCommManager","downLoad_old-77-:mDownLoadCondition block");
                this.downloadCondition.block(10000);
                this.downloadCondition.close();
                Logger.d("BluetoothCommManager","downLoad_old-78-:mDownLoadCondition close");
                Logger.d("BluetoothCommManager","downLoad_old-79-:mDownloadState=" + this.downloadState);
                switch (this.downloadState) {
                    // Success is reported on its own thread and the link is closed.
                    case DOWNLOAD_SEND_OK:
                        Logger.d("BluetoothCommManager","downLoad_old-83-:Download successful");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        new DownloadSuccessThread(this).start();
                        closeResource();
                        return;
                    case DOWNLOAD_TIMEOUT:
                        Logger.e("BluetoothCommManager","downLoad_old-80-:DOWNLOAD_TIMEOUT");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    case DOWNLOAD_ERROR:
                        Logger.e("BluetoothCommManager","downLoad_old-81-:DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    default:
                        Logger.e("BluetoothCommManager","downLoad_old-82-:default--DOWNLOAD_ERROR");
                        this.sendBuffer.clear();
                        this.downloadFlag = false;
                        this.downloadAborted = false;
                        this.downloadIndex = 0;
                        this.downloadEnded = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                }
            }
            // Some file failed: only the fields are reset here.
            Logger.d("BluetoothCommManager","downLoad_old-84-:Download failed--" + k + " files downloaded");
            this.sendBuffer.clear();
            this.downloadFlag = false;
            this.downloadAborted = false;
            this.downloadIndex = 0;
            this.downloadEnded = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            return;
        }
        // Not open: DeviceNotOpenEndThread reports it.
        Logger.e("BluetoothCommManager", "downLoad_old-1-: Device is not open");
        this.sendBuffer.clear();
        this.downloadFlag = false;
        this.downloadAborted = false;
        this.downloadIndex = 0;
        this.downloadEnded = true;
        this.downloadState = DownloadState.DOWNLOAD_END;
        new DeviceNotOpenEndThread(this).start();
    }

	/**
	 * Only sets userBreak. An open sees it once its connect wait is over, and only when that
	 * connect succeeded.
	 */
	@Override
    public void breakOpenProcess() {
        // 中断打开蓝牙设备的过程
        Logger.d(TAG, "breakOpenProcess");
        userBreak = true;
	}

	/**
	 * Tries parameter sets 0 to 12 in turn: each try closes any link, removes an existing bond,
	 * waits 3 s and calls openDevice2. Returns true for the first set that opens, after closing
	 * that link again. Returns false when none opens, for a null or malformed address, after
	 * stopCalibrate, and while another calibration is running. Messages go to cpcb on notifier
	 * threads.
	 */
	@Override
	public boolean calibrateCommParameter(String address,
			CalibrateCallBack cpcb) {
		Logger.d(TAG, "calibrateCommParameter begin!!");
		calibrateCallBack = cpcb;
		if (address == null) {
			if(null!=calibrateCallBack){
				Logger.d(TAG, "calibrateCommParameter--identifiers==null");
				calibrateMessage = "identifiers==null";
				IdentifiersNullNotifier identifiersNullNotifier = new IdentifiersNullNotifier(BluetoothCommManager.this,calibrateMessage);
				identifiersNullNotifier.start();
			}
			calibrating = false;
			return false;
		}
		if (calibrating == false) {
			calibrating = true;
			calibrateStopped = false;
			
			double total = 0;
			// total is 0 + 1 + ... + 12 = 78. progress adds i before each try, so the try of set 3
			// reports 6 of 78 and the last try 78 of 78.
			for(int i=0;i<=12;i++){
				total += i;
			}
			double progress = 0;
			for (int i = 0; i <= 12; i++) {
				// stopCalibrate is honoured only here, before each try.
				if (calibrateStopped == true) {
					Logger.d(TAG, "calibrateCommParameter--exit beacuse stopCalibrate()");
					if(null!=calibrateCallBack){
						calibrateMessage = "stopCalibrate successful";
						StopCalibrateNotifier notifier = new StopCalibrateNotifier(BluetoothCommManager.this,calibrateMessage);
						notifier.start();
					}
					calibrating = false;
					return false;
				}
				currentCommParam = new BluetoothCommParam((short) (i + 0));
				Logger.d(TAG, "calibrateCommParameter--try use PARAMETER_NUMBER_"
								+ currentCommParam.getBluetoothParamNumber());
				progress += i;
				if(null!=calibrateCallBack){
					if(i==0){
						calibrateMessage = "try use PARAMETER_NUMBER_DEFAULT to open";
					}else{
						calibrateMessage = "try use PARAMETER_NUMBER_"+currentCommParam.getBluetoothParamNumber()+" to open";
					}
					calibrateProgress = progress;
					calibrateTotal = total;
					TryParamNotifier tpn = new TryParamNotifier(BluetoothCommManager.this,calibrateMessage);
					tpn.start();
				}
				// Any link left by the previous try is closed first.
				closeResource();
				// check is bonded
				BluetoothDevice pairedBluetoothDevice;
				// getRemoteDevice throws IllegalArgumentException for a malformed address.
				try {
					pairedBluetoothDevice = defaultAdapter.getRemoteDevice(address);
				} catch (IllegalArgumentException e) {
					Logger.d(TAG, "calibrateCommParameter--address is not legal," + address);
					calibrating = false;
					return false;
				}
				// A bonded device is unbonded before each try; the result is only logged.
				if (pairedBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					// 已配对--取消配对
					try {
						boolean ret = ClsUtils.cancelPairing(pairedBluetoothDevice.getClass(), pairedBluetoothDevice);
						if (!ret) {
							// 返回值为false,表示失败
							Logger.d(TAG, "cancel pair failed");
						} else {
							Logger.d(TAG, "cancel pair Success");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.d(TAG, "cancel pair Exception");
					}
				} else {
					Logger.d(TAG, "not paired");
				}
				//pause 3s
				try {
					// 3 s pause before opening.
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (openDevice2(address, currentCommParam) == 0) {
					Logger.d(TAG, "calibrateCommParameter--PARAMETER_NUMBER_"
									+ currentCommParam.getBluetoothParamNumber() + " is ok");
					// 蓝牙连接已打开，先关闭连接
					closeResource();
					if(null!=calibrateCallBack){
						if(i==0){
							// For set 0 the reported parameters come from the static test fields
							// as they stand.
							currentCommParam = new BluetoothCommParam(defaultParamNumber,defaultParamExtra,defaultParamValue);
							calibrateMessage = "PARAMETER_NUMBER_DEFAULT is ok";
						}else{
							calibrateMessage = "PARAMETER_NUMBER_"+currentCommParam.getBluetoothParamNumber()+" is ok";
						}
						ParamOkNotifier notifier = new ParamOkNotifier(BluetoothCommManager.this,calibrateMessage);
						notifier.start();
								
						calibrating = false;
						return true;
					}
					else{
						Logger.d(TAG, "calibrateCommParameter--cpcb=null,return directly");
						calibrating = false;
						return true;
					}
					
				} else {
					Logger.d(TAG,
							"calibrateCommParameter--PARAMETER_NUMBER_"
									+ currentCommParam.getBluetoothParamNumber() + " is failed");
					if(null!=calibrateCallBack){
						if(i==0){
							calibrateMessage = "PARAMETER_NUMBER_DEFAULT is failed";
						}else{
							calibrateMessage = "PARAMETER_NUMBER_"+currentCommParam.getBluetoothParamNumber()+" is failed";
						}
						ParamFailNotifier pfn = new ParamFailNotifier(BluetoothCommManager.this,calibrateMessage);
						pfn.start();
					}
				}
			}
			Logger.d(TAG, "calibrateCommParameter--sorry...all para is failed,");
			if(null!=calibrateCallBack){
				calibrateMessage = "all PARAMETER_NUMBER failed";
				AllParamFailNotifier apfn = new AllParamFailNotifier(BluetoothCommManager.this,calibrateMessage);
				apfn.start();
			}
			calibrating = false;
			return false;
		} else {
			if(null!=calibrateCallBack){
				Logger.d(TAG, "calibrateCommParameter--is Calibrating now, can't calibrate again!");
				calibrateMessage = "is Calibrating now, can't calibrate again!";
				CalibratingNotifier cn = new CalibratingNotifier(BluetoothCommManager.this,calibrateMessage);
				cn.start();
			}
			return false;
		}
	}

	/**
	 * Only sets the flag. download() acts on it before its next half frame; the other download
	 * paths do not read it.
	 */
	@Override
	public void cancelDownload() {
		Logger.d(TAG, "downloadSuspend,set bDownloadSuspend = true");
        downloadCancelled2 = true;
	}

	/**
	 * Sends a cancel frame of type 67 and returns 0 without waiting for its answer. Returns -2
	 * when not open, -4 during a download and -3 while a cancel is already pending (state 5).
	 */
	@Override
	public int cancelExchange() {
		int ret = 0;
        /**
         * 传送取消命令，表示取消当前正在传送数据的过程
         */
        openLock.lock();

        if (connected == false) {
            Logger.e(TAG, "exhangeData Device is not open");
        	openLock.unlock();
            return -2;
        }

        // If the device is downloading, you can't do anything!!
        if (downloadFlag == true) {
            Logger.e(TAG,
                            "cancelExchange: is downloading state,you cann't do anything ");
            openLock.unlock();
            return -4;
        }

        // 如果正在取消当前传输，也不能进入正常的传送状态
        if (getPendingCount() == 5) {
            Logger.e(TAG,
                            "canceling ,can't cancel exchange again");
        	openLock.unlock();
            return -3;
        }
        if (scanStarted == true) {
            scanStarted = false;
        }
		// State 5 and exchangeInProgress keep other exchanges and a second cancel out.
		setPendingCount(5);
		exchangeInProgress = true;
        ackRetryCount = 0;//初始化重发次数
        ackTimeout = 1000L;//初始化ACK响应的超时时间

        if (ackTimer != null) {
            ackTimer.cancel();
            ackTimer = null;
        }
        // 1000 ms ACK timer for the cancel frame.
        ackTimer = new Timer();
        ackTimer.schedule(new AckTimeoutTask(BluetoothCommManager.this), ackTimeout);
        //添加取消exchangeData命令
        exchangeData2(new BluetoothFrame((byte) 67, null));

        openLock.unlock();
		return ret;
	}

	/**
	 * Standard close: the same teardown as closeResource, with abort() instead of cancel() on the
	 * worker objects. Does nothing when no link is open.
	 */
	@Override
	public synchronized void closeDevice() {
		openLock.lock();
        // 已经关闭则无法进行关闭
        if (connected == false) {
            Logger.d(TAG, "closeDevice--not open");
        	openLock.unlock();
            return;
        }
 
        Logger.d(TAG, "closing device");
		closing2 = true;//closing device sign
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
        
        if(setupConnectionThread!=null){
            setupConnectionThread.abort();
            SetupConnectionThread t = setupConnectionThread;
            setupConnectionThread = null;
            t.interrupt();
        }
        if(connectionMonitor!=null){
        	connectionMonitor.abort();
        	connectionMonitor = null;
        }

        long tempTime1 = System.currentTimeMillis();
        Logger.d(TAG, "close--wait ACL disconnect broadcast");
        // Up to 3 s for the ACL disconnect signal.
        aclDisconnectSignal.block(3000);
        
        //wait 100 more milliseconds
        try {
			Thread.sleep(100);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
        
        aclDisconnectSignal.close();
        
        if (broadcastThread2 != null) {
            broadcastThread2.quit();
            broadcastThread2 = null;
        } else {
            Logger.d(TAG, "broadcastThreadConnect=null");
        }
       
        Logger.d(TAG, "closeResource()--ConnectStateReceiverRegistered="
        		+ connectStateReceiverRegistered);
        if (connectStateReceiverRegistered == true) {
    		try {
    			appContext.unregisterReceiver(aclDisconnectReceiver);
    			connectStateReceiverRegistered = false;
    		} catch(IllegalArgumentException e){
    			Logger.d(TAG, "Receiver not registered--13--");
    		} catch(Exception e){
    			Logger.d(TAG, "--unknown Exception catched--55--");
    		}
        }
        
        deviceReady = false;
        resetAfterClose();
        
        if (downloadFlag == true) {
            Logger.e(TAG,
                            "closeDevice:downloadFlag=true,reset it");
            sendBuffer.clear();
            downloadFlag = false;
            downloadAborted = false;
            downloadIndex = 0;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            downloadCondition.open();
        }
        communicationMode = -1;//初始化传输模式

        scanStarted = false;
        lastError = -1;
        scanTimedOut = false;

        connectedDevice = null;
        
        if (scanTimeoutTimer != null) {
       	 Logger.d(TAG, "cancel mScanTimeoutTimer--7");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        long tempTime2 = System.currentTimeMillis();
        Logger.d(TAG, "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1
        		+ ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
		// Example: a signal after 500 ms gives about 600 ms elapsed, so 1000 ms more are slept.
		if (tempTime2 - tempTime1 < 2000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
        
		stateLock = null;
		openLock.unlock();
		
        Logger.d(TAG, "closing device end");
    	}

	/**
	 * The same teardown as closeDevice; calibrateCommParameter and both successful download paths
	 * call this one.
	 */
	@Override
	public synchronized void closeResource() {
		openLock.lock();
		// 已经关闭则无法进行关闭
		if (connected == false) 	{
			Logger.d(TAG, "closeResource--not open");
			openLock.unlock();
			return;
		}

        Logger.d(TAG, "closing Resource");
        closing2 = true;//closing device sign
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
 
        if(setupConnectionThread!=null){
            setupConnectionThread.abort();
            SetupConnectionThread t = setupConnectionThread;
            setupConnectionThread = null;
            t.interrupt();
        }
        if(connectionMonitor!=null){
        	connectionMonitor.abort();
        	connectionMonitor = null;
        }
        long tempTime1 = System.currentTimeMillis();
        Logger.d(TAG, "close--wait ACL disconnect broadcast");
        aclDisconnectSignal.block(3000);
        
        //wait 100 more milliseconds
        try {
			Thread.sleep(100);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
        
        aclDisconnectSignal.close();
        
        if (broadcastThread2 != null) {
            broadcastThread2.quit();
            broadcastThread2 = null;
        } else {
            Logger.d(TAG, "broadcastThreadConnect=null");
        }
        
        Logger.d(TAG, "closeResource()--ConnectStateReceiverRegistered="
        		+ connectStateReceiverRegistered);
        if (connectStateReceiverRegistered == true) {
    		try {
    			appContext.unregisterReceiver(aclDisconnectReceiver);
    			connectStateReceiverRegistered = false;
    		} catch(IllegalArgumentException e){
    			Logger.d(TAG, "Receiver not registered--13--");
    		}catch(Exception e){
    			Logger.d(TAG, "--unknown Exception catched--57--");
    		}
        }
        resetAfterClose();
        
        deviceReady = false;
        if (downloadFlag == true) {
            Logger.e(TAG,
                            "closeDevice:downloadFlag=true,reset it");
            sendBuffer.clear();
            downloadFlag = false;
            downloadAborted = false;
            downloadIndex = 0;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            downloadCondition.open();
        }
        communicationMode = -1;//初始化传输模式

        scanStarted = false;
        lastError = -1;
        scanTimedOut = false;

        connectedDevice = null;
        
        if (scanTimeoutTimer != null) {
          	 Logger.d(TAG, "cancel mScanTimeoutTimer--9");
               scanTimeoutTimer.cancel();
               scanTimeoutTimer = null;
           }
        long tempTime2 = System.currentTimeMillis();
        Logger.d(TAG, "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1
        		+ ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        if (tempTime2 - tempTime1 < 2000) {
        	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            
        }
        
        stateLock = null;
        openLock.unlock();
        Logger.d(TAG, "closing Resource end");
		
	}

	/**
	 * Entry point for downloads: probes the device with 0x80 and picks a protocol from the answer.
	 * An answer of at least two bytes with 0x80 first or 0x01 second goes to download().
	 * DOWNLOAD_NO_COMMAND falls back to downloadFile(). Anything else, or a download already
	 * running, is reported through a notifier thread.
	 */
	@Override
	public void downLoad(String filePath, DownloadCallback downCallback) {
		int i = 0, tmprcv1 = 0, tmprcv2 = 0;
		callback2 = downCallback;
		// 初始化下载取消命令
        downloadCancelled2 = false;
        // 若蓝牙连接没有打开，则打印错误信息
        if (connected == false) {
            Logger.e(TAG, "downLoad-1-: Device is not open");
            sendBuffer.clear();
            downloadFlag = false;
            downloadAborted = false;
            downloadIndex = 0;
            downloadEnded = true;
            downloadState = DownloadState.DOWNLOAD_END;
            DownloadDeviceNotOpenThread downloadDeviceNotOpenThread = new DownloadDeviceNotOpenThread(BluetoothCommManager.this);
            downloadDeviceNotOpenThread.start();
            return ;
        }
        
        // downloadFlag stays set when control passes on; download() and downloadFile() set it
        // again themselves.
        if (downloadFlag == false) {
            activeCallback = downCallback;
            downloadFlag = true;
            downloadState = DownloadState.DOWNLOAD_START;
            downloadEnded = false;
            downloadAborted = false;
            downloadIndex = 0;
            for (i = 0; i < downloadRcvData.length; i++) {	// 将接收数组清0
				downloadRcvData[i] = 0;
            }
            Logger.d(TAG, "downLoad-3-: filePath=" + filePath);
            sendBuffer.clear();
            sendBuffer.add(Byte.valueOf((byte) 0x80));	// 装载80H
            downloadAborted = false;
            downloadEnded = true;
            downloadIndex = 0;
            for (i = 0; i < downloadRcvData.length; i++) {	// 将接收数组清0
				downloadRcvData[i] = 0;
			}
            // 2000 ms timeout for the probe.
            if (sendData(sendBuffer, 2000) < 0) {
                Logger.d(TAG,
                                "downLoad-4-:downloadSendData failed");
                sendBuffer.clear();
                downloadFlag = false;
                downloadAborted = false;
                downloadIndex = 0;
                downloadEnded = true;
                downloadState = DownloadState.DOWNLOAD_END;
                DownloadSendFailThread downloadSendFailThread = new DownloadSendFailThread(BluetoothCommManager.this);
                downloadSendFailThread.start();
				return  ;
			}
            Logger.d(TAG, "downLoad-5-:mDownLoadCondition block");
			downloadCondition.block(10000);
            downloadCondition.close();
            Logger.d(TAG, "downLoad-6-:mDownLoadCondition close");
            Logger.d(TAG, "downLoad-7-:mDownloadState=" + downloadState);
            if (downloadState == DownloadState.DOWNLOAD_RECEIVE) {
				if (downloadIndex < 2) {
					Logger.e(TAG,
							"downLoad-11-:downloadRcvLen==0");
					sendBuffer.clear();
					downloadFlag = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadEnded = true;
					downloadState = DownloadState.DOWNLOAD_END;
					DownloadLengthZeroThread downloadLengthZeroThread = new DownloadLengthZeroThread(BluetoothCommManager.this);
					downloadLengthZeroThread.start();
					return  ;
				} else {	// 下载长度不小于2
					tmprcv1 = downloadRcvData[0];
					tmprcv2 = downloadRcvData[1];
					// Either condition is enough to choose download().
					if (((tmprcv1 & 0xFF) == 0x80) || (tmprcv2 == 0x01)) {
						download(filePath, downCallback);
					} else {	// 下载头有问题
						Logger.e(TAG, "downLoad-12-:(tmprcv1!=0x80)&&(tmprcv2!=0x01)");
						sendBuffer.clear();
						downloadFlag = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadEnded = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadHeaderMismatchThread downloadHeaderMismatchThread = new DownloadHeaderMismatchThread(BluetoothCommManager.this);
						downloadHeaderMismatchThread.start();
						return  ;
					}
				}
			} else {
				switch (downloadState) {
				// DOWNLOAD_NO_COMMAND leads to the older protocol.
				case DOWNLOAD_NO_COMMAND:
					Logger.e(TAG,
							"downLoad-8-:old protocal");
					downloadFile(filePath, downCallback);
					return  ;
				case DOWNLOAD_ERROR:
					Logger.e(TAG,
							"downLoad-9-:DOWNLOAD_ERROR");
					sendBuffer.clear();
					downloadFlag = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadEnded = true;
					downloadState = DownloadState.DOWNLOAD_END;
					DownloadErrorThread downloadErrorThread = new DownloadErrorThread(BluetoothCommManager.this);
					downloadErrorThread.start();
					return  ;
				default:
					Logger.e(TAG,
							"downLoad-10-:default--DOWNLOAD_ERROR");
					sendBuffer.clear();
					downloadFlag = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadEnded = true;
					downloadState = DownloadState.DOWNLOAD_END;
					DownloadDefaultErrorThread downloadDefaultErrorThread = new DownloadDefaultErrorThread(BluetoothCommManager.this);
					downloadDefaultErrorThread.start();
					return  ;
				}
			}
		} else {
			Logger.e(TAG, "downLoad-2-: is downloading state,you cann't download again");
			DownloadBusyThread downloadBusyThread = new DownloadBusyThread(BluetoothCommManager.this);
			downloadBusyThread.start();
			return  ;
		}
	}

	/**
	 * Public exchange. Refuses with -2 when not open, -3 during a download and -1 while another
	 * exchange runs. Otherwise it sends data in a frame of type 68 and blocks until closeCondition
	 * is opened, returning 0.
	 */
	@Override
	public int exchangeData(List data, long timeout) {
		int ret = 0;
        // 数据移动缓冲区到传送缓存区
        byte[] sendBuf;
        openLock.lock();
        Logger.e(TAG, "exchange timeout:" + timeout);
        // 若蓝牙连接没有打开，则打印错误信息
        if (connected == false) {
            Logger.e(TAG, "exhangeData Device is not open");
        	openLock.unlock();
            return -2;
        }

        // If the device is downloading, you can't do anything!!
        if (downloadFlag == true) {
            Logger.e(TAG,
                            "exchangeData\uff1a is downloading state,you cann't do anything ");
            openLock.unlock();
            return -3;
        }

        if (exchangeInProgress == false) {
            // scanStarted marks an exchange started through this method.
            scanStarted = true;
            exchangeStartTime = System.currentTimeMillis();
            Logger.d(TAG, "Enter Sending!");

            // 处于发送状态
            exchangeInProgress = true;
            setPendingCount(3);
            sendBuf = new byte[data.size()];
            for (int i = 0; i <data.size(); i++) {
            	sendBuf[i] = (Byte) data.get(i);
			}
            // Same sizing as in sendData: 7000 bytes give 2 * 1000 + 1500 = 3500 ms.
            ackTimeout = (1 * sendBuf.length / 3072) * 1000 + 1500;
            Logger.d(TAG, "mAckTimeout = " + ackTimeout);
            
            if (ackTimer != null) {
                ackTimer.cancel();
                ackTimer = null;
            }
            ackTimer = new Timer();
            ackTimer.schedule(new AckTimeoutTask(BluetoothCommManager.this), ackTimeout);
            /**
             * 添加接收回复信息超时
             */
            if (timeout > ackTimeout) {
                exchangeTimeout = timeout;
            } else {
                exchangeTimeout = ackTimeout;
            }

            // 若处于下载状态，则不能启动回复超时
            if (downloadEnded == true) {
                if (ackTimer2 != null) {
                    ackTimer2.cancel();
                    ackTimer2 = null;
                }
                ackTimer2 = new Timer();
                ackTimer2.schedule(new ExchangeTimeoutTask(BluetoothCommManager.this), exchangeTimeout);
            }

            sendFrame = new BluetoothFrame((byte) 68, data);
            exchangeData2(sendFrame);
            // Reset the condition, release the lock, then wait without a time limit.
            closeCondition.close();
            openLock.unlock();
            Logger.d(TAG, "mSendFrameBlockConditione block");
	        closeCondition.block();
            Logger.e(TAG, "mSendFrameBlockConditione block and close...");
        } else {
            Logger.e(TAG, "exchanging data,can't enter exchanging data");
            openLock.unlock();
            ret = -1;
        }
        return ret;
	}

	/**
	 * Same as exchangeData(data, timeout), but first stores cb in callback, the field the
	 * callback-taking opens also set.
	 */
	@Override
	public int exchangeData(List data, long timeout,
			CommunicationCallBack cb) {
        int ret = 0;
        // 数据移动缓冲区到传送缓存区
        byte[] sendBuf;
        openLock.lock();
        Logger.e(TAG, "exchange timeout:" + timeout);
        // 若蓝牙连接没有打开，则打印错误信息
        if (connected == false) {
            Logger.e(TAG, "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        // If the device is downloading, you can't do anything!!
        if (downloadFlag == true) {
            Logger.e(TAG,
                            "exchangeData\uff1a is downloading state,you cann't do anything ");
            openLock.unlock();
            return -3;
        }

        if (exchangeInProgress == false) {
            scanStarted = true;
            exchangeStartTime = System.currentTimeMillis();
            callback = cb;
            Logger.d(TAG, "Enter Sending!");

            // 处于发送状态
            exchangeInProgress = true;
            setPendingCount(3);
            sendBuf = new byte[data.size()];
            for (int i = 0; i <data.size(); i++) {
            	sendBuf[i] = (Byte) data.get(i);
			}
            ackTimeout = (1 * sendBuf.length / 3072) * 1000 + 1500;
            Logger.d(TAG, "mAckTimeout = " + ackTimeout);
            if (ackTimer != null) {
                ackTimer.cancel();
                ackTimer = null;
            }
            ackTimer = new Timer();
            ackTimer.schedule(new AckTimeoutTask(BluetoothCommManager.this), ackTimeout);
            /**
             * 添加接收回复信息超时
             */
            if (timeout > ackTimeout) {
                exchangeTimeout = timeout;
            } else {
                exchangeTimeout = ackTimeout;
            }

            // 若处于下载状态，则不能启动回复超时
            if (downloadEnded == true) {
                if (ackTimer2 != null) {
                    ackTimer2.cancel();
                    ackTimer2 = null;
                }
                ackTimer2 = new Timer();
                ackTimer2.schedule(new ExchangeTimeoutTask(BluetoothCommManager.this), exchangeTimeout);
            }

            sendFrame = new BluetoothFrame((byte) 68, data);
            exchangeData2(sendFrame);
            closeCondition.close();
            openLock.unlock();
            Logger.d(TAG, "mSendFrameBlockConditione block");
            closeCondition.block();
            Logger.e(TAG, "mSendFrameBlockConditione block and close...");
        } else {
            Logger.e(TAG, "exchanging data,can't enter exchanging data");
            openLock.unlock();
            ret = -1;
        }
        return ret;
	}

	/**
	 * Stops a scan started by startDiscovery2. A running discovery is cancelled and
	 * discoveryHandler gets message 1; then discoveryReceiver is unregistered. Does nothing while
	 * discoveryState is NOTSTART.
	 */
	public synchronized void stopDiscovery2() {
		Logger.d(TAG, "stopDiscovery()--begin--");
        if (discoveryState != DiscoveryState.NOTSTART) {
            if(defaultAdapter!=null){
    	        if(defaultAdapter.isDiscovering()){
    	            // 正在搜寻设备状态
    	        	Logger.e(TAG,
        					"stopDiscovery()--is discovering, cancelDisCovery");
    	            // 取消操作
    	            defaultAdapter.cancelDiscovery();
    				discoveryHandler.obtainMessage(1).sendToTarget();  
    	        }
            } 
   
            /** 退出搜索命令 */
            discoveryState = DiscoveryState.NOTSTART;
            // 存在sSearchDeviceContext
            if (searchContext == null) {
            	Logger.e(TAG,
    					"stopDiscovery()--sSearchDeviceContext==null");
            } else {
            	try {
	                searchContext.unregisterReceiver(discoveryReceiver);
            	} catch(IllegalArgumentException e){
            		Logger.d(TAG, "Receiver not registered--5--");
            	}catch(Exception e){
            		Logger.d(TAG, "--unknown Exception catched--7--");
            	}
            }
    	}
	}

    /**
     * 获取当前蓝牙连接状态
     */
    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Runs downLoad with clearDownloadFlag set, so download() clears the device buffer first. The
     * flag is reset after downLoad returns, on success and on failure alike.
     */
    @Override
    public void newDownload(String fileName, DownloadCallback callback) {
        Logger.d("BluetoothCommManager", "newDownload,set bDownloadClear = true");
        this.clearDownloadFlag = true;
        downLoad(fileName, callback);
        this.clearDownloadFlag = false;
    }

    /**
     * Master/slave open (mode 0) without a callback. It adds the bonding step to connectDevice's
     * sequence, and on failure stops the setup thread from a short-lived thread that cancels it
     * and opens abortCondition.
     */
    @Override
    public synchronized int openDevice(String mac) {
        openLock.lock();
        if (connected) {
            openLock.unlock();
            return 0;
        }
        Logger.d("BluetoothCommManager", "openDevice(String identifiers)");
        Logger.d("BluetoothCommManager", "mac=" + mac);

        Logger.d("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");

        opening = true;
        // Any device search is stopped first.
        stopSearchDevices();

        macAddress = mac;
        cancelRequested = false;
        retryCount = 0;
        searchCount = 0;
        communicationMode = 0;

        lastError = -1;

        scanTimedOut = false;
        pairCondition = new ConditionVariable();
        pairAttempts = 0;
        userBreak = false;
        bluetoothOpenedByApp = false;
        this.abortRequested = false;
        this.stateLock = new java.util.concurrent.locks.ReentrantLock();
        closing2 = false;
        this.setupFailed = false;
        this.ackReceived = false;
        this.ackSent = false;
        if (scanTimeoutTimer != null) {
            Logger.d("BluetoothCommManager", "cancel mScanTimeoutTimer--2");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;

        }

        synchronized (queueLock) {
            this.frameState = FrameState.STX;

            sendQueue.clear();
            receiveQueue.clear();
            packetBuffer = new PacketBuffer();
            sequenceNumber = 0;
        }



        // An invalid address gives -1.
        boolean ret = BluetoothAdapter.checkBluetoothAddress(mac);
        if (!ret) {
            Logger.e("BluetoothCommManager", "bluetooth device is not legal," + mac);
            openLock.unlock();
            return -1;
        }


        bluetoothAdapter = defaultAdapter;


        remoteDevice = bluetoothAdapter.getRemoteDevice(mac);
        connectedDevice = remoteDevice;


        // Adapter off: it is switched on through a temporary thread and the open waits up to 10 s.
        if (!bluetoothAdapter.isEnabled()) {

            Logger.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
            HandlerThread swtichThread = new HandlerThread("BluetoothOPThread");
            swtichThread.start();
            Handler broadcastHandler = new Handler(swtichThread.getLooper());

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                appContext.registerReceiver(adapterStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, broadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager", "IllegalStateException--1-1-");
                swtichThread.quit();
                openLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--3--");
                swtichThread.quit();
                openLock.unlock();
                return -2;
            }
            if (!bluetoothAdapter.enable()) {
                Logger.e("BluetoothCommManager", "Bluetooth is opening failed !");
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    Logger.d("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e) {
                    Logger.d("BluetoothCommManager", "--unknown Exception catched--9--");
                }
                swtichThread.quit();
                openLock.unlock();
                return -2;
            }

            enableCondition.block(10000L);
            enableCondition.close();

            try {
                appContext.unregisterReceiver(adapterStateReceiver);
            } catch (IllegalArgumentException e) {
                Logger.d("BluetoothCommManager", "IllegalArgumentException");
            } catch (Exception e) {
                Logger.d("BluetoothCommManager", "--unknown Exception catched--10--");
            }
            swtichThread.quit();
            if (!bluetoothEnabled) {
                openLock.unlock();
                return -2;
            }
        }
        if (bluetoothAdapter.isDiscovering()) {
            Logger.e("BluetoothCommManager", "is discovering, cancelDisCovery");
            bluetoothAdapter.cancelDiscovery();
        }

        broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        // Pairing requests and bond-state changes arrive on broadcastThread.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.setPriority(Integer.MAX_VALUE);
        try {
            appContext.registerReceiver(pairingReceiver, filter, null, broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.e("BluetoothCommManager", "IllegalStateException--2-1-");
            broadcastThread.quit();
            openLock.unlock();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--4--");
            broadcastThread.quit();
            openLock.unlock();
            return -2;
        }
        closeRequested = false;
        Logger.d("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
        // The ACL receiver is registered only once.
        if (!connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(aclDisconnectReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                Logger.d("BluetoothCommManager", "Receiver not registered--7--");
            } catch (Exception e) {
                Logger.d("BluetoothCommManager", "--unknown Exception catched--11--");
            }
            broadcastThread2 = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            broadcastThread2.start();
            broadcastHandlerConnect = new Handler(broadcastThread2.getLooper());
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            filter2.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(aclDisconnectReceiver, filter2, null, broadcastHandlerConnect);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager", "IllegalStateException--3-1-");
                broadcastThread.quit();
                try {
                    appContext.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e1) {
                    Logger.d("BluetoothCommManager", "--unknown Exception catched--12--");
                }
                broadcastThread2.quit();
                openLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--5--");
                broadcastThread.quit();
                try {
                    appContext.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e1) {
                    Logger.d("BluetoothCommManager", "--unknown Exception catched--12--");
                }

                broadcastThread2.quit();
                openLock.unlock();
                return -2;
            }
            connectStateReceiverRegistered = true;
        }

        this.setupConnectionSuccess = false;
        this.setupConnectionThread = new SetupConnectionThread(this, remoteDevice);


        Logger.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
        bluetoothAdapter.cancelDiscovery();

        Logger.d("BluetoothCommManager", "phone model=" + android.os.Build.MODEL);
        // needPair 0 in the parameter file: connect without bonding.
        if (ackFrameNum == 0) {
            Logger.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
            this.setupConnectionThread.setDaemon(true);
            this.setupConnectionThread.start();
            setPendingCount(1);
        } else {
            // Unbonded: try to bond. Any other state, BOND_BONDING included, connects directly.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedBefore = false;


                boolean result = false;
                try {
                    result = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
                    if (result) {
                        Logger.d("BluetoothCommManager", "opendevice()--wait pair");
                        // Up to 40 s for pairing; the bond state afterwards decides what follows.
                        pairCondition.block(40000L);
                        pairCondition.close();
                        pairCondition = null;

                        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setPendingCount(1);

                        } else {

                            // Pairing did not finish: the receivers are undone, the setup thread
                            // that was never started is dropped, and the open returns -2.
                            broadcastThread.quit();
                            try {

                                appContext.unregisterReceiver(pairingReceiver);

                            } catch (IllegalArgumentException e) {
                                Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                            } catch (Exception e) {
                                Logger.d("BluetoothCommManager", "--unknown Exception catched--13--");
                            }
                            if (broadcastThread2 != null) {
                                broadcastThread2.quit();
                                broadcastThread2 = null;
                            } else {
                                Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
                            }
                            try {
                                appContext.unregisterReceiver(aclDisconnectReceiver);
                                connectStateReceiverRegistered = false;
                            } catch (IllegalArgumentException e) {
                                Logger.d("BluetoothCommManager", "Receiver not registered--133--");
                            } catch (Exception e) {
                                Logger.d("BluetoothCommManager", "--unknown Exception catched--14--");
                            }
                            setPendingCount(0);
                            if (setupConnectionThread != null) {
                                setupConnectionThread.cancel();
                                SetupConnectionThread setupThread = setupConnectionThread;
                                setupConnectionThread = null;
                                setupThread.interrupt();
                            }
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Logger.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");

                            openLock.unlock();
                            return -2;
                        }

                    } else {
                        Logger.e("BluetoothCommManager", "ClsUtils.createBond fail.");


                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setPendingCount(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
                    // An exception from the bonding attempt: with the setup thread still set, the
                    // connect goes ahead anyway.
                    if (setupConnectionThread == null) {

                        Logger.e("BluetoothCommManager", "mSetupConnectionThread=null--1--");
                        broadcastThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingReceiver);
                        } catch (IllegalArgumentException e1) {
                            Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                        } catch (Exception e1) {
                            Logger.d("BluetoothCommManager", "--unknown Exception catched--13--");
                        }

                        if (broadcastThread2 != null) {
                            broadcastThread2.quit();
                            broadcastThread2 = null;
                        } else {
                            Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(aclDisconnectReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e1) {
                            Logger.d("BluetoothCommManager", "Receiver not registered--133--");
                        } catch (Exception e1) {
                            Logger.d("BluetoothCommManager", "--unknown Exception catched--14--");
                        }
                        setPendingCount(0);
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread setupThread = setupConnectionThread;
                            setupConnectionThread = null;
                            setupThread.interrupt();
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        Logger.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");

                        openLock.unlock();
                        return -2;
                    }
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setPendingCount(1);
                }

            } else {
                bondedBefore = true;
                Logger.d("BluetoothCommManager", "bonded last time, connect directly");

                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setPendingCount(1);
            }
        }

        long connectTime2 = System.currentTimeMillis();
        // Up to 60 s for the connect result.
        connectCondition.block(60000L);
        connectCondition.close();
        long connectingTime2 = (System.currentTimeMillis() - connectTime2);
        broadcastThread.quit();
        try {
            appContext.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
        } catch (Exception e) {
            Logger.d("BluetoothCommManager", "--unknown Exception catched--15--");
        }

        if (setupConnectionSuccess) {
            // breakOpenProcess during the wait: the link is closed again and the open fails with
            // -2.
            if (userBreak) {
                Logger.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeResourceInner();
                openLock.unlock();
                return -2;
            }
            Logger.e("BluetoothCommManager", "creat CtrlThread");
            ctrlThread = new CtrlThread(this);
            ctrlThread.start();
            Logger.e("BluetoothCommManager", "creat UnpackDataThread");
            unpackThread = new UnpackDataThread(this);
            unpackThread.start();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connected = true;
            exchangeInProgress = false;
            setPendingCount(2);
            Logger.e("BluetoothCommManager", "connecting bluetooth success");
            openLock.unlock();
            return 0;
        } else {
            Logger.e("BluetoothCommManager", "mSetupConnectionSuccess=" + setupConnectionSuccess);
            if (broadcastThread2 != null) {
                broadcastThread2.quit();
                broadcastThread2 = null;
            } else {
                Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
            }
            try {
                appContext.unregisterReceiver(aclDisconnectReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                Logger.d("BluetoothCommManager", "Receiver not registered--133--");
            } catch (Exception e) {
                Logger.d("BluetoothCommManager", "--unknown Exception catched--16--");
            }
            setupFailed = true;
            setPendingCount(0);
            if (setupConnectionThread != null) {
                // stops the setup thread in the background and signals abortCondition when done
                new Thread() {
                    @Override
                    public void run() {
                        SetupConnectionThread setupThread = setupConnectionThread;
                        if (setupThread != null) {
                            setupThread.cancel();
                        }
                        abortCondition.open();
                    }
                }.start();
                abortCondition.block(10000L);
                abortCondition.close();
                // After at most 10 s the setup thread is dropped and interrupted, whatever the
                // helper thread did.
                SetupConnectionThread setupThread = setupConnectionThread;
                setupConnectionThread = null;
                setupThread.interrupt();
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Logger.e("BluetoothCommManager", "connecting bluetooth failed");
            openLock.unlock();
            // the whole connect wait ran out
            if (connectingTime2 > 59000l) {
                return -3;
            }
            return -2;
        }
    }

    @Override
    public int openDevice(String identifier, DeviceOption mode) {
        return 0;
    }

    @Override
    public int openDevice(String identifier, DeviceOption mode, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode commMode) {
        return 0;
    }

	/**
	 * Duplex open (mode 1) that stores item as the callback. It uses the raw bond-state values 10
	 * and 12, which are BluetoothDevice.BOND_NONE and BOND_BONDED. On failure FailureWaitThread
	 * runs while this thread waits up to 10 s on abortCondition.
	 */
	@Override
	public synchronized int openDevice(String macAddress, CommunicationCallBack item) {
		int result = 0;
		openLock.lock();
		if (this.connected) {
			result = 0;
			openLock.unlock();
			return result;
		}
		Logger.debug("BluetoothCommManager", "openDevice(identifiers,cb)");
		Logger.debug("BluetoothCommManager", "mac=" + macAddress);
		Logger.debug("BluetoothCommManager", "commMode = MODE_DUPLEX");
		this.opening = true;
		CommunicationManagerBase.stopSearchDevices();
		this.macAddress = macAddress;
		this.callback = item;

		this.cancelRequested = false;
		this.retryCount = 0;
		this.searchCount = 0;
		this.communicationMode = 1;
		this.lastError = -1;
		this.scanTimedOut = false;
		this.pairCondition = new ConditionVariable();
		this.pairAttempts = 0;
		this.userBreak = false;
		bluetoothOpenedByApp = false;

		this.abortRequested = false;
		this.stateLock = new ReentrantLock();

		closing2 = false;
		this.setupFailed = false;
		this.ackReceived = false;
		this.ackSent = false;
		if (this.scanTimeoutTimer != null) {
			Logger.debug("BluetoothCommManager", "cancel mScanTimeoutTimer--3");
			this.scanTimeoutTimer.cancel();
			this.scanTimeoutTimer = null;
		}
		synchronized (this.queueLock) {
			this.frameState = FrameState.STX;
			this.sendQueue.clear();
			this.receiveQueue.clear();
			this.packetBuffer = new PacketBuffer();
			this.sequenceNumber = 0;
		}
		if (!(BluetoothAdapter.checkBluetoothAddress(macAddress))) {
			Logger.error("BluetoothCommManager", "bluetooth device is not legal," + macAddress);
			openLock.unlock();
			return -1;
		}
		this.bluetoothAdapter = this.defaultAdapter;
		BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(macAddress);
		this.remoteDevice = remoteDevice;
		connectedDevice = remoteDevice;
		if (!this.bluetoothAdapter.isEnabled()) {
			Logger.error("BluetoothCommManager", "Bluetooth is not open,opening now!");
			HandlerThread handlerThread = new HandlerThread("BluetoothOPThread");
			handlerThread.start();
			Handler handler = new Handler(handlerThread.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				appContext.registerReceiver(this.adapterStateReceiver,
						new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, handler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Logger.error("BluetoothCommManager", "IllegalStateException--1-2-");
				handlerThread.quit();
				openLock.unlock();
				return -2;
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--6--");
				handlerThread.quit();
				openLock.unlock();
				return -2;
			}
			if (!this.bluetoothAdapter.enable()) {
				Logger.error("BluetoothCommManager", "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(this.adapterStateReceiver);
				} catch (IllegalArgumentException e) {
					Logger.debug("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception ex) {
					Logger.debug("BluetoothCommManager", "--unknown Exception catched--17--");
				}
				handlerThread.quit();
				openLock.unlock();
				return -2;
			}
			this.enableCondition.block(10000L);
			this.enableCondition.close();
			try {
				appContext.unregisterReceiver(this.adapterStateReceiver);
			} catch (IllegalArgumentException e) {
				Logger.debug("BluetoothCommManager", "IllegalArgumentException");
			} catch (Exception ex) {
				Logger.debug("BluetoothCommManager", "--unknown Exception catched--18--");
			}
			handlerThread.quit();
			if (!(this.bluetoothEnabled)) {
				openLock.unlock();
				return -2;
			}
		}
		if (this.bluetoothAdapter.isDiscovering()) {
			Logger.error("BluetoothCommManager", "is discovering, cancelDisCovery");
			this.bluetoothAdapter.cancelDiscovery();
		}
		this.broadcastThread = new HandlerThread("acmeterminalbluetoothmangerbroadcastthread");
		this.broadcastThread.start();
		this.broadcastHandler = new Handler(this.broadcastThread.getLooper());
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		localIntentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		localIntentFilter.setPriority(2147483647);
		try {
			appContext.registerReceiver(this.pairingReceiver, localIntentFilter, null, this.broadcastHandler);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			Logger.error("BluetoothCommManager", "IllegalStateException--2-2-");
			this.broadcastThread.quit();
			openLock.unlock();
			return -2;
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--7--");
			this.broadcastThread.quit();
			openLock.unlock();
			return -2;
		}

		this.closeRequested = false;
		Logger.debug("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="
				+ connectStateReceiverRegistered);
		if (!connectStateReceiverRegistered) {

			try {
				appContext.unregisterReceiver(aclDisconnectReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException ex1) {
				Logger.debug("BluetoothCommManager", "Receiver not registered--8--");
			} catch (Exception ex) {
				Logger.debug("BluetoothCommManager", "--unknown Exception catched--19--");
			}
			this.broadcastThread2 = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
			this.broadcastThread2.start();
			broadcastHandlerConnect = new Handler(this.broadcastThread2.getLooper());

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			filter.setPriority(2147483647);
			try {
				appContext.registerReceiver(aclDisconnectReceiver, filter, null, broadcastHandlerConnect);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
				Logger.error("BluetoothCommManager", "IllegalStateException--3-2-");
				this.broadcastThread.quit();
				try {
					appContext.unregisterReceiver(this.pairingReceiver);
				} catch (IllegalArgumentException ex2) {
					Logger.error("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
				} catch (Exception e) {
					Logger.debug("BluetoothCommManager", "--unknown Exception catched--20--");
				}
				this.broadcastThread2.quit();
				openLock.unlock();
				return -2;
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--8--");
				this.broadcastThread.quit();
				try {
					appContext.unregisterReceiver(this.pairingReceiver);
				} catch (IllegalArgumentException ex3) {
					Logger.error("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
				} catch (Exception ex2) {
					Logger.debug("BluetoothCommManager", "--unknown Exception catched--20--");
				}
				this.broadcastThread2.quit();
				openLock.unlock();
				return -2;
			}
			connectStateReceiverRegistered = true;
		}
		this.setupConnectionSuccess = false;
		this.setupConnectionThread = new SetupConnectionThread(this, remoteDevice);
		Logger.debug("BluetoothCommManager", "opendevice()--cancelDiscovery");
		this.bluetoothAdapter.cancelDiscovery();
		Logger.debug("BluetoothCommManager", "phone model=" + Build.MODEL);
		if (this.ackFrameNum == 0) {
			Logger.debug("BluetoothCommManager", "par file indicate this phone can not pair here.");
			this.setupConnectionThread.setDaemon(true);
			this.setupConnectionThread.start();
			setPendingCount(1);
		} else if (remoteDevice.getBondState() == 10) {
			this.bondedBefore = false;
			try {
				boolean k = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
				if (!k) {
					Logger.error("BluetoothCommManager", "ClsUtils.createBond fail.");
					this.setupConnectionThread.setDaemon(true);
					this.setupConnectionThread.start();
					setPendingCount(1);
				} else {
					Logger.debug("BluetoothCommManager", "opendevice()--wait pair");
					this.pairCondition.block(40000L);
					this.pairCondition.close();
					this.pairCondition = null;
					// 12 is BOND_BONDED; anything else ends the open with -2.
					if (remoteDevice.getBondState() != 12) {
						this.broadcastThread.quit();
						try {
							appContext.unregisterReceiver(this.pairingReceiver);
						} catch (IllegalArgumentException ex1) {
							Logger.error("BluetoothCommManager",
									"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
						} catch (Exception e) {
							Logger.debug("BluetoothCommManager", "--unknown Exception catched--21--");
						}
						if (this.broadcastThread2 != null) {
							this.broadcastThread2.quit();
							this.broadcastThread2 = null;
						} else {
							Logger.debug("BluetoothCommManager", "broadcastThreadConnect=null");
						}

						try {
							appContext.unregisterReceiver(aclDisconnectReceiver);
							connectStateReceiverRegistered = false;
						} catch (IllegalArgumentException ex1) {
							Logger.debug("BluetoothCommManager", "Receiver not registered--133--");
						} catch (Exception ex) {
							Logger.debug("BluetoothCommManager", "--unknown Exception catched--22--");
						}
						setPendingCount(0);
						if (this.setupConnectionThread != null) {
							this.setupConnectionThread.cancel();
							SetupConnectionThread tmp = this.setupConnectionThread;
							this.setupConnectionThread = null;
							tmp.interrupt();
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Logger.error("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
						openLock.unlock();
						return -2;
					} else {
						this.setupConnectionThread.setDaemon(true);
						this.setupConnectionThread.start();
						setPendingCount(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
				if (this.setupConnectionThread == null) {
					Logger.error("BluetoothCommManager", "mSetupConnectionThread=null--2--");
					this.broadcastThread.quit();
					try {
						appContext.unregisterReceiver(this.pairingReceiver);
					} catch (IllegalArgumentException ex1) {
						Logger.error("BluetoothCommManager",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
					} catch (Exception EE) {
						Logger.debug("BluetoothCommManager", "--unknown Exception catched--21--");
					}
					if (this.broadcastThread2 != null) {
						this.broadcastThread2.quit();
						this.broadcastThread2 = null;
					} else {
						Logger.debug("BluetoothCommManager", "broadcastThreadConnect=null");
					}

					try {
						appContext.unregisterReceiver(aclDisconnectReceiver);
						connectStateReceiverRegistered = false;
					} catch (IllegalArgumentException ex1) {
						Logger.debug("BluetoothCommManager", "Receiver not registered--133--");
					} catch (Exception ex) {
						Logger.debug("BluetoothCommManager", "--unknown Exception catched--22--");
					}

					setPendingCount(0);
					if (this.setupConnectionThread != null) {
						this.setupConnectionThread.cancel();
						SetupConnectionThread tmp = this.setupConnectionThread;
						this.setupConnectionThread = null;
						tmp.interrupt();
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Logger.error("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
					openLock.unlock();
					return -2;
				}
				this.setupConnectionThread.setDaemon(true);
				this.setupConnectionThread.start();
				setPendingCount(1);
			}
		} else {
			this.bondedBefore = true;
			Logger.debug("BluetoothCommManager", "bonded last time, connect directly");
			this.setupConnectionThread.setDaemon(true);
			this.setupConnectionThread.start();
			setPendingCount(1);
		}

		long begin = System.currentTimeMillis();
		this.connectCondition.block(60000L);
		this.connectCondition.close();
		long diff = System.currentTimeMillis() - begin;
		this.broadcastThread.quit();
		try {
			appContext.unregisterReceiver(this.pairingReceiver);
		} catch (IllegalArgumentException ex1) {
			Logger.error("BluetoothCommManager",
					"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
		} catch (Exception ex) {
			Logger.debug("BluetoothCommManager", "--unknown Exception catched--23--");
		}
		if (this.setupConnectionSuccess) {
			if (this.userBreak) {
				Logger.error("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
				closeResourceInner();
				openLock.unlock();
				return -2;
			}
			Logger.error("BluetoothCommManager", "creat CtrlThread");
			ctrlThread = new CtrlThread(this);
			ctrlThread.start();
			Logger.error("BluetoothCommManager", "creat UnpackDataThread");
			unpackThread = new UnpackDataThread(this);
			unpackThread.start();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// sleep 100 ms
			this.connected = true;
			this.exchangeInProgress = false;
			setPendingCount(2);
			Logger.error("BluetoothCommManager", "connecting bluetooth success");
			openLock.unlock();
			return result;
		} else {
			Logger.error("BluetoothCommManager", "mSetupConnectionSuccess=" + this.setupConnectionSuccess);
			if (this.broadcastThread2 != null) {
				this.broadcastThread2.quit();
				this.broadcastThread2 = null;
			} else {
				Logger.debug("BluetoothCommManager", "broadcastThreadConnect=null");
			}

			try {
				appContext.unregisterReceiver(aclDisconnectReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException ex1) {
				Logger.debug("BluetoothCommManager", "Receiver not registered--133--");
			} catch (Exception ex) {
				Logger.debug("BluetoothCommManager", "--unknown Exception catched--24--");
			}

			this.setupFailed = true;
			setPendingCount(0);
			if (this.setupConnectionThread != null) {
				FailureWaitThread waitThread = new FailureWaitThread(this);
				waitThread.start();
				// wait up to 10 s on the abort condition
				abortCondition.block(10000);
				abortCondition.close();
				SetupConnectionThread tmp = this.setupConnectionThread;
				this.setupConnectionThread = null;
				tmp.interrupt();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Logger.error("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			// the full connect wait elapsed: report a timeout
			if (diff > 59000L) {
				result = -3;
				return result;

			}
		}

		// Any failure that did not use up the whole wait ends here with -2.
		result = -2;
		return result;
	}

	/**
	 * Open with an explicit mode. MODE_DUPLEX sets mode 1 and MODE_MASTERSLAVE mode 0; anything
	 * else, null included, returns -3 at once, the same code a connect timeout gives.
	 */
	@Override
	public synchronized int openDevice(String address, CommunicationCallBack callback,
			CommunicationMode mode) {
		int errorCode = 0;
		openLock.lock();
		if (connected) {
			openLock.unlock();
			return 0;
		}
		Logger.d("BluetoothCommManager", "openDevice(identifiers,cb,mode)");
		Logger.d("BluetoothCommManager", "mac="+address);
		if(mode == CommunicationMode.MODE_DUPLEX)
		{
			communicationMode = 1;
			Logger.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
		}else if(mode == CommunicationMode.MODE_MASTERSLAVE){
			communicationMode = 0;
			Logger.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
		}else{
			Logger.d("BluetoothCommManager", "opening device--CommunicationMode error");
			openLock.unlock();
			return -3;
		}
		opening = true;
		stopSearchDevices();
		macAddress = address;
		this.callback = callback;
		cancelRequested = false;
		retryCount = 0;
		searchCount = 0;
		lastError = -1;
		
		scanTimedOut = false;
		pairCondition = new ConditionVariable();
		pairAttempts = 0;
		userBreak=false;
		bluetoothOpenedByApp=false;
		abortRequested = false;
		stateLock = new ReentrantLock();
		closing2 = false;
		
		setupFailed = false;
		ackReceived = false;
		ackSent = false;
		
		if(scanTimeoutTimer!=null)
		{
			Logger.d("BluetoothCommManager", "cancel mScanTimeoutTimer--6");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer=null;
		}
		synchronized (queueLock) {
			frameState = FrameState.STX;
			sendQueue.clear();
			receiveQueue.clear();
			packetBuffer = new PacketBuffer();
			sequenceNumber = 0;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			Logger.e("BluetoothCommManager", "bluetooth device is not legal,"+address);
			errorCode = -1;
			openLock.unlock();
			return errorCode;
		}
		bluetoothAdapter = defaultAdapter;
		BluetoothDevice remoteDevice = bluetoothAdapter
				.getRemoteDevice(address);
		this.remoteDevice = remoteDevice;
		connectedDevice = remoteDevice;
		
		if(!bluetoothAdapter.isEnabled())
		{
			Logger.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
    		HandlerThread adapterThread = new HandlerThread("BluetoothOPThread");
    		adapterThread.start();
    		Handler adapterHandler = new Handler(adapterThread.getLooper());
    		try {
    			Thread.sleep(200);
    		} catch (InterruptedException e2) {
    			e2.printStackTrace();
    		}
    		IntentFilter statefilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
    		try{
    			appContext.registerReceiver(adapterStateReceiver, statefilter,null, adapterHandler);
    		}catch(IllegalStateException e){
    			e.printStackTrace();	
    			Logger.e("BluetoothCommManager", "IllegalStateException--1-5-");
    			adapterThread.quit();
    			openLock.unlock();
    			return -2;
    		}catch(Exception e){
    			e.printStackTrace();			
    			Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--15--");
    			adapterThread.quit();
    			openLock.unlock();
    			return -2;
    		}
    		if(!bluetoothAdapter.enable())
    		{
    			Logger.e("BluetoothCommManager", "Bluetooth is opening failed !");
    			try{
    				appContext.unregisterReceiver(adapterStateReceiver);
    			}catch(IllegalArgumentException e){
    				Logger.d("BluetoothCommManager", "IllegalArgumentException");	
    			}catch(Exception e){
    				Logger.d("BluetoothCommManager", "--unknown Exception catched--41--");
    			}
    			adapterThread.quit();
    			openLock.unlock();	
                return -2;
    		}
            // wait for the adapter to report that it is on
            enableCondition.block(10000);
    		enableCondition.close();
    		try{
    			appContext.unregisterReceiver(adapterStateReceiver);
    		}catch(IllegalArgumentException e){
    			Logger.d("BluetoothCommManager", "IllegalArgumentException");	
    		}catch(Exception e){
    			Logger.d("BluetoothCommManager", "--unknown Exception catched--42--");
    		}
    		adapterThread.quit();
    		if(!bluetoothEnabled)
    		{
    			openLock.unlock();
    			return -2;
    		}
		}
		
		if (bluetoothAdapter.isDiscovering()){
			Logger.e("BluetoothCommManager", "is discovering, cancelDisCovery");	
			bluetoothAdapter.cancelDiscovery();	   			
   		}
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter filter = new IntentFilter();
		
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.setPriority(Integer.MAX_VALUE);
		try{
			appContext.registerReceiver(pairingReceiver, filter,null, broadcastHandler);
		}catch(IllegalStateException e){
			e.printStackTrace();	
			Logger.e("BluetoothCommManager", "IllegalStateException--2-5-");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		}catch(Exception e){
			e.printStackTrace();			
			Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--16--");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		}
		closeRequested = false;
	   	Logger.d("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="+connectStateReceiverRegistered);
	   	if(!connectStateReceiverRegistered)
	   	{
	   		try{
	   			appContext.unregisterReceiver(aclDisconnectReceiver);
	   			connectStateReceiverRegistered = false;
	   		}catch(IllegalArgumentException e){
	   			Logger.d("BluetoothCommManager", "Receiver not registered--8--");
	   		}catch(Exception e){
	   			Logger.d("BluetoothCommManager", "--unknown Exception catched--43--");
	   		}
		   	broadcastThread2 = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
		   	broadcastThread2.start();
			broadcastHandlerConnect = new Handler(broadcastThread2.getLooper());
	    	IntentFilter filterConnect = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	    	filterConnect.setPriority(Integer.MAX_VALUE);
	    	try{
	    		appContext.registerReceiver(aclDisconnectReceiver, 
	    				filterConnect,null,broadcastHandlerConnect);
	    	}catch(IllegalStateException e){
	    		e.printStackTrace();		
	    		Logger.e("BluetoothCommManager", "IllegalStateException--3-5-");
	    		broadcastThread.quit();
	    		try{
	    			appContext.unregisterReceiver(pairingReceiver);
	    		}catch(IllegalArgumentException ex){
	    			Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
	    		}catch(Exception ex){
	    			Logger.d("BluetoothCommManager", "--unknown Exception catched--44--");
	    		}
	    		broadcastThread2.quit();
	    		openLock.unlock();
	    		return -2;
	    	}catch(Exception e){
	    		e.printStackTrace();			
	    		Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--17--");
	    		broadcastThread.quit();
	    		try{
	    			appContext.unregisterReceiver(pairingReceiver);
	    		}catch(IllegalArgumentException ex){
	    			Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
	    		}catch(Exception ex){
	    			Logger.d("BluetoothCommManager", "--unknown Exception catched--44--");
	    		}
	    		broadcastThread2.quit();
	    		openLock.unlock();
	    		return -2;
	    	}
	    			
	    	connectStateReceiverRegistered = true;
	   	}	   		    	
		setupConnectionSuccess = false;
		setupConnectionThread = new SetupConnectionThread(this, remoteDevice);
		Logger.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();
		
		Logger.d("BluetoothCommManager", "phone model="+Build.MODEL);
		if(ackFrameNum==0)
		{
			Logger.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			setPendingCount(1);
		}
		else if(remoteDevice.getBondState() == BluetoothDevice.BOND_NONE)
		{     			
			bondedBefore = false;
			try{
				if(!ClsUtils.createBond(remoteDevice.getClass(), remoteDevice))
				{
					Logger.e("BluetoothCommManager", "ClsUtils.createBond fail.");
					setupConnectionThread.setDaemon(true);
					setupConnectionThread.start();
					setPendingCount(1);
				}
				else
				{
					Logger.d("BluetoothCommManager", "opendevice()--wait pair");
					pairCondition.block(40000);
					pairCondition.close();
					pairCondition = null;
					if(remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED)
					{
						setupConnectionThread.setDaemon(true);
						setupConnectionThread.start();
						setPendingCount(1);
					}
					else
					{
						broadcastThread.quit();
						try{
							appContext.unregisterReceiver(pairingReceiver);
			    		}catch(IllegalArgumentException e){
			    			Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
			    		}catch(Exception e){
			    			Logger.d("BluetoothCommManager", "--unknown Exception catched--45--");
			    		}
			    		if(broadcastThread2!=null)
			    		{
			    			broadcastThread2.quit();
			    			broadcastThread2=null;			    	        	
			    	   	}else{
			    	   		Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
			    	   	}
			    		try{
							appContext.unregisterReceiver(aclDisconnectReceiver);
							connectStateReceiverRegistered = false;
			    		}catch(IllegalArgumentException e){
			    			Logger.d("BluetoothCommManager", "Receiver not registered--133--");
			    		}catch(Exception e){
			    			Logger.d("BluetoothCommManager", "--unknown Exception catched--46--");
			    		}
						setPendingCount(0);		    			
		    			if(setupConnectionThread!=null)
		    			{
		    				// This open stops the setup thread with abort() rather than cancel().
		    				setupConnectionThread.abort();
		    				SetupConnectionThread theThread = setupConnectionThread;
		    				setupConnectionThread=null;
		    				theThread.interrupt();
		    			}
		                try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						Logger.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
						openLock.unlock();
						return -2;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				Logger.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
				if(setupConnectionThread==null)
				{
					Logger.e("BluetoothCommManager", "mSetupConnectionThread=null--5--");	
					broadcastThread.quit();
					try{
						appContext.unregisterReceiver(pairingReceiver);
		    		}catch(IllegalArgumentException e1){
		    			Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
		    		}catch(Exception e1){
		    			Logger.d("BluetoothCommManager", "--unknown Exception catched--45--");
		    		}
		    		if(broadcastThread2!=null)
		    		{
		    			broadcastThread2.quit();
		    			broadcastThread2=null;			    	        	
		    	   	}else{
		    	   		Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
		    	   	}
		    		try{
						appContext.unregisterReceiver(aclDisconnectReceiver);
						connectStateReceiverRegistered = false;
		    		}catch(IllegalArgumentException e1ss){
		    			Logger.d("BluetoothCommManager", "Receiver not registered--133--");
		    		}catch(Exception efg){
		    			Logger.d("BluetoothCommManager", "--unknown Exception catched--46--");
		    		}
					setPendingCount(0);		    			
	    			if(setupConnectionThread!=null)
	    			{
	    				setupConnectionThread.abort();
	    				SetupConnectionThread theThread = setupConnectionThread;
	    				setupConnectionThread=null;
	    				theThread.interrupt();
	    			}
	                try {
						Thread.sleep(100);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					Logger.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
			    	openLock.unlock();
					return -2;	
				}
				setupConnectionThread.setDaemon(true);
				setupConnectionThread.start();
				setPendingCount(1);
			}
    	} 
		else
		{
			bondedBefore = true;
			Logger.d("BluetoothCommManager", "bonded last time, connect directly");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			setPendingCount(1);
		}
		long t = System.currentTimeMillis();
		connectCondition.block(60000);
		connectCondition.close();
		long dt = System.currentTimeMillis() - t;
		broadcastThread.quit();
		try{
			appContext.unregisterReceiver(pairingReceiver);
		}catch(IllegalArgumentException e){
			Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		}catch(Exception e){
			Logger.d("BluetoothCommManager", "--unknown Exception catched--47--");
		}
		
		if(setupConnectionSuccess)
		{
			if(userBreak)
			{
				Logger.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				errorCode = -2;	
				closeResourceInner();
				openLock.unlock();
				return errorCode;
			}
			Logger.e("BluetoothCommManager", "creat CtrlThread");
			ctrlThread = new CtrlThread(this);
			ctrlThread.start();
			
			Logger.e("BluetoothCommManager", "creat UnpackDataThread");
			unpackThread = new UnpackDataThread(this);
			unpackThread.start();
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			connected = true;
			exchangeInProgress = false;
			setPendingCount(2);
			Logger.e("BluetoothCommManager", "connecting bluetooth success");
			openLock.unlock();
			return 0;
		}else{
			Logger.e("BluetoothCommManager", "mSetupConnectionSuccess=" + setupConnectionSuccess);
    		if(broadcastThread2!=null)
    		{
	        	broadcastThread2.quit();
	        	broadcastThread2=null;			    	        	
	    	}else{
	    		Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
	    	}
			try{
				appContext.unregisterReceiver(aclDisconnectReceiver);
				connectStateReceiverRegistered = false;
			}catch(IllegalArgumentException e){
				Logger.d("BluetoothCommManager", "Receiver not registered--133--");
			}catch(Exception e){
				Logger.d("BluetoothCommManager", "--unknown Exception catched--48--");
			}
			setupFailed = true;
			setPendingCount(0);
			if(setupConnectionThread!=null)
			{
				// AbortWaitThread runs while this thread waits up to 10 s on abortCondition.
				AbortWaitThread awt = new AbortWaitThread(this);
				awt.start();
				abortCondition.block(10000);
				abortCondition.close();
				SetupConnectionThread theThread = setupConnectionThread;
				setupConnectionThread=null;
				theThread.interrupt();
			}
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.e("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			// nearly the whole 60 s wait elapsed: report a timeout
			if(dt>59000)
				return -3;
			else
				return -2;
		}
	}

	/**
	 * @target_ignore
	 */
	@Override
	public synchronized int openDeviceWithSetpin(String macAddress,String pinCode, CommunicationCallBack callBack) {
		// Duplex open that stores pinCode and callBack and sets connected2; otherwise it runs the
		// same sequence as openDevice(macAddress, item). On failure SetupWaitThread runs during
		// the 10 s abortCondition wait.
		openLock.lock();
		if (connected) {
			openLock.unlock();
			return 0;
		}

		Logger.d("BluetoothCommManager", "openDeviceWithSetpin(identifiers,pinCode,cb)");
		Logger.d("BluetoothCommManager", "mac=" + macAddress);
		
		Logger.d("BluetoothCommManager", "commMode = MODE_DUPLEX");
		this.opening = true;
		stopSearchDevices();
		connected2 = true;
		// Kept in pinCode until the next setpin open replaces it.
		this.pinCode = pinCode;
		this.macAddress = macAddress;
		this.callback = callBack;
		cancelRequested = false;
		retryCount = 0;
		searchCount = 0;
		communicationMode = 1;
		lastError = -1;
		scanTimedOut = false;
		this.pairCondition = new ConditionVariable();
		pairAttempts = 0;
		userBreak = false;
		bluetoothOpenedByApp = false;
		abortRequested = false;
		stateLock = new ReentrantLock();
		closing2 = false;
		setupFailed = false;
		ackReceived=false;
		ackSent=false;
		if (scanTimeoutTimer != null) {
			Logger.d("BluetoothCommManager", "cancel mScanTimeoutTimer--4");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}

		synchronized (this.queueLock) {
			this.frameState = FrameState.STX;
			this.sendQueue.clear();
			this.receiveQueue.clear();
			this.packetBuffer = new PacketBuffer();
			this.sequenceNumber = 0;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
			Logger.e("BluetoothCommManager", "bluetooth device is not legal," + macAddress);
			openLock.unlock();
			return -1;
		}

		this.bluetoothAdapter = defaultAdapter;
		BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(macAddress);
		this.remoteDevice = remoteDevice;
		connectedDevice = remoteDevice;
		if (!this.bluetoothAdapter.isEnabled()) {
			// bluetooth is not enable,enable it at first
			Logger.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
			HandlerThread broadcastThreadOP = new HandlerThread("BluetoothOPThread");
			broadcastThreadOP.start();
			Handler broadcastHandlerOP = new Handler(broadcastThreadOP.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try
			{
				appContext.registerReceiver(this.adapterStateReceiver,
					new IntentFilter(
							BluetoothAdapter.ACTION_STATE_CHANGED), null,
					broadcastHandlerOP);
			}catch (IllegalStateException e1) {
				e1.printStackTrace();
				Logger.e("BluetoothCommManager", "IllegalStateException--1-3-");
				broadcastThreadOP.quit();
				openLock.unlock();
				return -2;
				
			}catch (Exception e1) {
				e1.printStackTrace();
				Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--9--");
				broadcastThreadOP.quit();
				openLock.unlock();
				return -2;
			}

			if (!this.bluetoothAdapter.enable()) {
				Logger.e("BluetoothCommManager", "Bluetooth is opening failed !");
				try
				{
					appContext.unregisterReceiver(this.adapterStateReceiver);
				} catch (IllegalArgumentException e) {
					Logger.d("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e) {
					Logger.d("BluetoothCommManager", "--unknown Exception catched--25--");
				}
				broadcastThreadOP.quit();
				openLock.unlock();
				return -2;
			}
			this.enableCondition.block(10000L);
			this.enableCondition.close();
			try
			{
				appContext.unregisterReceiver(this.adapterStateReceiver);
			} catch (IllegalArgumentException e) {
				Logger.d("BluetoothCommManager", "IllegalArgumentException");
			} catch (Exception e) {
				Logger.d("BluetoothCommManager", "--unknown Exception catched--26--");
			}
			broadcastThreadOP.quit();

			if (!this.bluetoothEnabled) {
				openLock.unlock();
				return -2;
			}
		}
		if (this.bluetoothAdapter.isDiscovering()) {

			Logger.e("BluetoothCommManager", "is discovering, cancelDisCovery");
			this.bluetoothAdapter.cancelDiscovery();
		}

		this.broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		this.broadcastThread.start();
		this.broadcastHandler = new Handler(this.broadcastThread.getLooper());
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		filter.setPriority(Integer.MAX_VALUE);
		try
		{
		appContext.registerReceiver(this.pairingReceiver, filter, null,
				this.broadcastHandler);
		}catch (IllegalStateException e1) {
			e1.printStackTrace();
			Logger.e("BluetoothCommManager", "IllegalStateException--2-3-");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
			
		}catch (Exception e1) {
			e1.printStackTrace();
			Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--10--");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		}

		closeRequested = false;
		Logger.d("BluetoothCommManager", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+connectStateReceiverRegistered);
		if (!connectStateReceiverRegistered) {
			try
			{
				appContext.unregisterReceiver(aclDisconnectReceiver);// 先卸载
				 connectStateReceiverRegistered=false;
			} catch (IllegalArgumentException e) {
				Logger.d("BluetoothCommManager", "Receiver not registered--9--");
			} catch (Exception e) {
				Logger.d("BluetoothCommManager", "--unknown Exception catched--27--");
			}
			

			this.broadcastThread2 = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			this.broadcastThread2.start();
			this.broadcastHandlerConnect = new Handler(this.broadcastThread2.getLooper());
			IntentFilter disconnFilter = new IntentFilter();
			disconnFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

			disconnFilter.setPriority(Integer.MAX_VALUE);
			
			try
			{
			appContext.registerReceiver(aclDisconnectReceiver, disconnFilter, null,
					this.broadcastHandlerConnect);
			}catch (IllegalStateException e1) {
				e1.printStackTrace();
				Logger.e("BluetoothCommManager", "IllegalStateException--3-3-");
				this.broadcastThread.quit();
				try
				{
					appContext.unregisterReceiver(this.pairingReceiver);
				}catch (IllegalArgumentException e3) {
					Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				} catch (Exception e3) {
					Logger.d("BluetoothCommManager", "--unknown Exception catched--28--");
				}
				this.broadcastThread2.quit();
				openLock.unlock();
				return -2;
				
			}catch (Exception e1) {
				e1.printStackTrace();
				Logger.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--11--");
				this.broadcastThread.quit();
				try
				{
					appContext.unregisterReceiver(this.pairingReceiver);
				}catch (IllegalArgumentException e3) {
					Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				} catch (Exception e3) {
					Logger.d("BluetoothCommManager", "--unknown Exception catched--28--");
				}
				this.broadcastThread2.quit();
				openLock.unlock();
				return -2;
			}
			connectStateReceiverRegistered=true;
		}

		this.setupConnectionSuccess = false;
		this.setupConnectionThread = new SetupConnectionThread(
				this, remoteDevice);
		Logger.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
		this.bluetoothAdapter.cancelDiscovery();

        String model = Build.MODEL;
        Logger.d("BluetoothCommManager", "phone model=" + model);
       
		// needPair 0: no bonding.
		if (this.ackFrameNum == 0) {
			Logger.d("BluetoothCommManager", "par file indicate this phone can not pair here.");

			this.setupConnectionThread.setDaemon(true);
			this.setupConnectionThread.start();
			setPendingCount(1);
		} else {
			int pairState = remoteDevice.getBondState();

			// Unbonded: bond first, waiting up to 40 s for pairing.
			if (pairState == BluetoothDevice.BOND_NONE) {
				
				bondedBefore = false;

				try {
                    if (ClsUtils.createBond(remoteDevice.getClass(),
							remoteDevice)) {
                    	
						Logger.d("BluetoothCommManager", "opendevice()--wait pair");
						pairCondition.block(40000);
						pairCondition.close();
						pairCondition=null;
						if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
							this.setupConnectionThread.setDaemon(true);
							this.setupConnectionThread.start();
							setPendingCount(1);

						} else {//超时，配对失败
							
							broadcastThread.quit();					
							try
							{
							appContext.unregisterReceiver(pairingReceiver);	
							}catch (IllegalArgumentException e3) {
								Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
							} catch (Exception e3) {
								Logger.d("BluetoothCommManager", "--unknown Exception catched--29--");
							}

							if(broadcastThread2!=null){
								broadcastThread2.quit();
								broadcastThread2=null;
							}else{
								Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
								
							}
							try{
							appContext.unregisterReceiver(aclDisconnectReceiver);// 卸载		
							connectStateReceiverRegistered=false;							
							}catch (IllegalArgumentException e4) {
								Logger.d("BluetoothCommManager", "Receiver not registered--133--");
							} catch (Exception e4) {
								Logger.d("BluetoothCommManager", "--unknown Exception catched--30--");
							}
							
							setPendingCount(0);	
							
							if (this.setupConnectionThread != null) {
								// This method stops the setup thread with abort().
								this.setupConnectionThread.abort();

								SetupConnectionThread theSetupThread = this.setupConnectionThread;
								this.setupConnectionThread = null;

								theSetupThread.interrupt();

							}
							

							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Logger.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
						
							openLock.unlock();
							return -2;
						}
					} else {
						Logger.e("BluetoothCommManager", "ClsUtils.createBond fail.");
												
						this.setupConnectionThread.setDaemon(true);
						this.setupConnectionThread.start();
						setPendingCount(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
					//当发生异常之后，关闭资源
					if (this.setupConnectionThread == null) {
						Logger.e("BluetoothCommManager", "mSetupConnectionThread=null--3--");
						
						broadcastThread.quit();					
						try
						{
						appContext.unregisterReceiver(pairingReceiver);	
						}catch (IllegalArgumentException e3) {
							Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
						} catch (Exception e3) {
							Logger.d("BluetoothCommManager", "--unknown Exception catched--29--");
						}

						if(broadcastThread2!=null){
							broadcastThread2.quit();
							broadcastThread2=null;
						}else{
							Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
							
						}
						try{
						appContext.unregisterReceiver(aclDisconnectReceiver);// 卸载		
						connectStateReceiverRegistered=false;							
						}catch (IllegalArgumentException e4) {
							Logger.d("BluetoothCommManager", "Receiver not registered--133--");
						} catch (Exception e4) {
							Logger.d("BluetoothCommManager", "--unknown Exception catched--30--");
						}
						
						setPendingCount(0);	
						
						if (this.setupConnectionThread != null) {
							this.setupConnectionThread.abort();

							SetupConnectionThread theSetupThread = this.setupConnectionThread;
							this.setupConnectionThread = null;

							theSetupThread.interrupt();

						}
						

						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						Logger.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
						openLock.unlock();
						return -2;
					}else{
					
					this.setupConnectionThread.setDaemon(true);
					this.setupConnectionThread.start();
					setPendingCount(1);
					}
				}
			} else {
				bondedBefore = true;
				Logger.d("BluetoothCommManager", "bonded last time, connect directly");
				this.setupConnectionThread.setDaemon(true);
				this.setupConnectionThread.start();
				setPendingCount(1);
			}
		}
		long startTime=System.currentTimeMillis();
		this.connectCondition.block(60000L);
		this.connectCondition.close();
		long waitTime=System.currentTimeMillis()-startTime;
		
		
		broadcastThread.quit();

		try
		{
		appContext.unregisterReceiver(pairingReceiver);	
		}catch (IllegalArgumentException e3) {
			Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
		} catch (Exception e3) {
			Logger.d("BluetoothCommManager", "--unknown Exception catched--31--");
		}
		if (this.setupConnectionSuccess) {
			
			if (this.userBreak) {
				Logger.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--3");
				closeResourceInner();
				openLock.unlock();
				return -2;
			}

			Logger.e("BluetoothCommManager", "creat CtrlThread");
			this.ctrlThread = new CtrlThread(this);
			this.ctrlThread.start();

			Logger.e("BluetoothCommManager", "creat UnpackDataThread");
			this.unpackThread = new UnpackDataThread(this);
			this.unpackThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.connected = true;
			this.exchangeInProgress = false;
		
			setPendingCount(2);
			Logger.e("BluetoothCommManager", "connecting bluetooth success");
			openLock.unlock();
		} else {
			Logger.e("BluetoothCommManager", "mSetupConnectionSuccess=" + this.setupConnectionSuccess);
			
			if(broadcastThread2!=null){
				broadcastThread2.quit();
				broadcastThread2=null;
			}else{
				Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
				
			}
			try{
			appContext.unregisterReceiver(aclDisconnectReceiver);// 卸载		
			connectStateReceiverRegistered=false;							
			}catch (IllegalArgumentException e5) {
				Logger.d("BluetoothCommManager", "Receiver not registered--133--");
			} catch (Exception e5) {
				Logger.d("BluetoothCommManager", "--unknown Exception catched--32--");
			}
			
			this.setupFailed = true;			
			setPendingCount(0);	
			if (this.setupConnectionThread != null) {
				Thread theSetupThread2 = new SetupWaitThread(this);
				theSetupThread2.start();
				this.abortCondition.block(10000L);
				this.abortCondition.close();

				SetupConnectionThread theSetupThread = this.setupConnectionThread;
				this.setupConnectionThread = null;

				theSetupThread.interrupt();

			}
			

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.e("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			// the full 60 s wait ran out: report a timeout instead of a plain failure
			if(waitTime>59000L){
				return -3;
			}
			return -2;
		}

		// Reached only after a successful connect.
		return 0;
	}

    /**
     * Setpin open with an explicit mode. It combines the pinCode handling of openDeviceWithSetpin
     * with the mode check of openDevice(address, callback, mode), including -3 for an unknown
     * mode.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String bluetoothIdentifier,
                                                 String pinCode, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode) {
        openLock.lock();

        if (connected) {
            openLock.unlock();
            return 0;
        }

        Logger.d("BluetoothCommManager", "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
        Logger.d("BluetoothCommManager", "mac=" + bluetoothIdentifier);
        if (mode == CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) {
            communicationMode = 1;
            Logger.d("BluetoothCommManager",
                    "opening device--CommunicationMode=MODE_DUPLEX");
        } else if (mode == CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE) {
            communicationMode = 0;
            Logger.d("BluetoothCommManager",
                    "opening device--CommunicationMode=MODE_MASTERSLAVE");
        } else {
            Logger.d("BluetoothCommManager", "opening device--CommunicationMode error");
            openLock.unlock();
            return -3;// CommunicationMode error
        }

        opening = true;
        stopSearchDevices();

        connected2 = true;
        this.pinCode = pinCode;
        macAddress = bluetoothIdentifier;
        callback = cb;
        cancelRequested = false;
        retryCount = 0;
        searchCount = 0;
        lastError = -1;
        scanTimedOut = false;
        pairCondition = new ConditionVariable();
        pairAttempts = 0;
        userBreak = false;
        bluetoothOpenedByApp = false;
        abortRequested = false;
        stateLock = new ReentrantLock();
        closing2 = false;
        setupFailed = false;
        ackReceived = false;
        ackSent = false;

        if (scanTimeoutTimer != null) {
            Logger.d("BluetoothCommManager", "cancel mScanTimeoutTimer--5");
            this.scanTimeoutTimer.cancel();
            this.scanTimeoutTimer = null;
        }

        synchronized (queueLock) {
            frameState = FrameState.STX;
            sendQueue.clear();
            receiveQueue.clear();
            packetBuffer = new PacketBuffer();
            sequenceNumber = 0;
        }

        if (!BluetoothAdapter.checkBluetoothAddress(bluetoothIdentifier)) {
            Logger.e("BluetoothCommManager", "bluetooth device is not legal,"
                    + bluetoothIdentifier);
            openLock.unlock();
            return -1;
        } else {
            bluetoothAdapter = defaultAdapter;
        }

        remoteDevice = bluetoothAdapter.getRemoteDevice(bluetoothIdentifier);
        connectedDevice = remoteDevice;

        // check if bluetooth is open
        if (!bluetoothAdapter.isEnabled()) {
            Logger.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
            HandlerThread broadcastThread = new HandlerThread("BluetoothOPThread");
            broadcastThread.start();
            Handler broadcastHandler = new Handler(
                    broadcastThread.getLooper());

            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            try {
                appContext.registerReceiver(adapterStateReceiver, new IntentFilter(
                                BluetoothAdapter.ACTION_STATE_CHANGED), null,
                        broadcastHandler);
            } catch (IllegalStateException e11) {
                e11.printStackTrace();
                Logger.e("BluetoothCommManager", "IllegalStateException--1-4-");
                broadcastThread.quit();
                openLock.unlock();
                return -2;// open bluetooth failed
            } catch (Exception e11) {
                e11.printStackTrace();
                Logger.e("BluetoothCommManager",
                        "registerReceiver-unknow Exception catched--11--");
                broadcastThread.quit();
                openLock.unlock();
                return -2;// open bluetooth failed
            }

            // open bluetooth
            boolean setSuc = bluetoothAdapter.enable();
            if (!setSuc) {
                Logger.e("BluetoothCommManager", "Bluetooth is opening failed !");

                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    Logger.d("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception ex) {
                    Logger.d("BluetoothCommManager",
                            "--unknown Exception catched--33--");
                }
                broadcastThread.quit();
                openLock.unlock();
                return -2;// open bluetooth failed
            } else {
                enableCondition.block(10000);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException ie) {
                    Logger.d("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception ex) {
                    Logger.d("BluetoothCommManager",
                            "--unknown Exception catched--34--");
                }
                broadcastThread.quit();

                if (!bluetoothEnabled) {
                openLock.unlock();
                    return -2;// open bluetooth failed
                }
            }
        }
        if (bluetoothAdapter.isDiscovering()) {
            Logger.e("BluetoothCommManager", "is discovering, cancelDisCovery");
            bluetoothAdapter.cancelDiscovery();
        }

        // register BroadcastReceiver
        broadcastThread = new HandlerThread(
                "landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.setPriority(Integer.MAX_VALUE);
        try {
            appContext.registerReceiver(pairingReceiver,
                    filter, null, broadcastHandler);
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
            Logger.e("BluetoothCommManager", "IllegalStateException--2-4-");
            broadcastThread.quit();
            openLock.unlock();
            return -2;// open bluetooth failed
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("BluetoothCommManager",
                    "registerReceiver-unknow Exception catched--12--");
            broadcastThread.quit();
            openLock.unlock();
            return -2;// open bluetooth failed
        }
        // end--register BroadcastReceiver

        closeRequested = false;

        Logger.d("BluetoothCommManager", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="
                + connectStateReceiverRegistered);
        if (!connectStateReceiverRegistered) {
            // broadcast receiver for connection state--start
            try {
                appContext
                        .unregisterReceiver(aclDisconnectReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                Logger.d("BluetoothCommManager",
                        "Receiver not registered--9--");
            } catch (Exception ex) {
                Logger.d("BluetoothCommManager",
                        "--unknown Exception catched--35--");
            }

            // register BroadcastReceiver
            broadcastThread2 = new HandlerThread(
                    "landibluetoothmangerbroadcastthreadconnect");
            broadcastThread2.start();
            broadcastHandlerConnect = new Handler(
                    broadcastThread2.getLooper());

            IntentFilter filter22 = new IntentFilter();
            filter22.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            filter22.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(aclDisconnectReceiver, filter22,
                        null, broadcastHandlerConnect);
            } catch (IllegalStateException ie) {
                ie.printStackTrace();
                Logger.e("BluetoothCommManager", "IllegalStateException--3-4-");

                broadcastThread.quit();

                try {
                    appContext
                            .unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException ae) {
                    Logger.e("BluetoothCommManager",
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                } catch (Exception e2) {
                    Logger.d("BluetoothCommManager",
                            "--unknown Exception catched--36--");
                }
                broadcastThread2.quit();

                openLock.unlock();
                return -2;// open bluetooth failed
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager",
                        "registerReceiver-unknow Exception catched--14--");
                broadcastThread.quit();
                try {
                    appContext
                            .unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException ie) {
                    Logger.e("BluetoothCommManager",
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                } catch (Exception e2) {
                    Logger.d("BluetoothCommManager",
                            "--unknown Exception catched--36--");
                }
                broadcastThread2.quit();

                openLock.unlock();
                return -2;// open bluetooth failed
            }// end--register BroadcastReceiver

            connectStateReceiverRegistered = true;
        }


        setupConnectionSuccess = false;
        setupConnectionThread = new SetupConnectionThread(this, remoteDevice);

        Logger.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
        bluetoothAdapter.cancelDiscovery();

        Logger.d("BluetoothCommManager", "phone model=" + Build.MODEL);
        if (ackFrameNum == 0) {
            // don't support for this phone!!
            Logger.d("BluetoothCommManager",
                    "par file indicate this phone can not pair here.");

            setupConnectionThread.setDaemon(true);
            setupConnectionThread.start();
            setPendingCount(1);
        } else if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            bondedBefore = false;
            try {
                boolean result = ClsUtils.createBond(remoteDevice
                        .getClass(), remoteDevice);
                if (!result) {
                    Logger.e("BluetoothCommManager",
                            "ClsUtils.createBond fail.");

                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setPendingCount(1);
                } else {
                    // if bond sucess, connect after mSetupConnectionThread executed.
                    Logger.d("BluetoothCommManager", "opendevice()--wait pair");
                    pairCondition.block(40000);
                    pairCondition.close();
                    pairCondition = null;

                    // BONDING failed or cancled
                    if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        broadcastThread.quit();

                        try {
                            appContext
                                    .unregisterReceiver(pairingReceiver);
                        } catch (IllegalArgumentException e) {
                            Logger.e("BluetoothCommManager",
                                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                        } catch (Exception ex) {
                            Logger.d("BluetoothCommManager",
                                    "--unknown Exception catched--37--");
                        }

                        if (broadcastThread2 != null) {
                            broadcastThread2.quit();
                            broadcastThread2 = null;
                        } else {
                            Logger.d("BluetoothCommManager",
                                    "broadcastThreadConnect=null");
                        }

                        try {
                            appContext
                                    .unregisterReceiver(aclDisconnectReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e) {
                            Logger.d("BluetoothCommManager",
                                    "Receiver not registered--133--");
                        } catch (Exception ex) {
                            Logger.d("BluetoothCommManager",
                                    "--unknown Exception catched--38--");
                        }

                        setPendingCount(0);

                        // wait setupConnectionThread interrupted and exit
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread th = setupConnectionThread;
                            setupConnectionThread = null;
                            th.interrupt();
                        }

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Logger.e("BluetoothCommManager",
                                "opendevice--pair timeout or pinCode wrong");
                        openLock.unlock();
                        return -2;
                    }

                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setPendingCount(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("BluetoothCommManager",
                        "Exception e--ClsUtils.createBond fail.");

                if (setupConnectionThread == null) {
                    Logger.e("BluetoothCommManager",
                            "mSetupConnectionThread=null--4--");
                    broadcastThread.quit();

                    try {
                        appContext
                                .unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException ie) {
                        Logger.e("BluetoothCommManager",
                                "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                    } catch (Exception ee) {
                        Logger.d("BluetoothCommManager",
                                "--unknown Exception catched--37--");
                    }

                    if (broadcastThread2 != null) {
                        broadcastThread2.quit();
                        broadcastThread2 = null;
                    } else {
                        Logger.d("BluetoothCommManager",
                                "broadcastThreadConnect=null");
                    }

                    try {
                        appContext
                                .unregisterReceiver(aclDisconnectReceiver);
                        connectStateReceiverRegistered = false;
                    } catch (IllegalArgumentException e2) {
                        Logger.d("BluetoothCommManager",
                                "Receiver not registered--133--");
                    } catch (Exception ex) {
                        Logger.d("BluetoothCommManager",
                                "--unknown Exception catched--38--");
                    }

                    setPendingCount(0);

                    // wait setupConnectionThread interrupted and exit
                    if (setupConnectionThread != null) {
                        setupConnectionThread.cancel();
                        SetupConnectionThread th = setupConnectionThread;
                        setupConnectionThread = null;
                        th.interrupt();
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }

                    Logger.e("BluetoothCommManager",
                            "opendevice--mSetupConnectionThread=null,return -2");
                    openLock.unlock();
                    return -2;
                }

                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setPendingCount(1);
            }
        } else {
                bondedBefore = true;
            Logger.d("BluetoothCommManager",
                    "bonded last time, connect directly");

            setupConnectionThread.setDaemon(true);
            setupConnectionThread.start();
            setPendingCount(1);
        }

        long bt = System.currentTimeMillis();
        connectCondition.block(60000);// 60s -- open timeout
        connectCondition.close();

        long et = System.currentTimeMillis();
        long timeCost = et - bt;

        broadcastThread.quit();
        try {
            appContext
                    .unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException ie) {
            Logger.e("BluetoothCommManager",
                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
        } catch (Exception ee) {
            Logger.d("BluetoothCommManager",
                    "--unknown Exception catched--39--");
        }

        if (setupConnectionSuccess) {
            if (userBreak) {
                Logger.e("BluetoothCommManager",
                        "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
                closeResourceInner();

                openLock.unlock();
                return -2;// open bluetooth failed
            }

            Logger.e("BluetoothCommManager", "creat CtrlThread");
            ctrlThread = new CtrlThread(this);
            ctrlThread.start();

            Logger.e("BluetoothCommManager", "creat UnpackDataThread");
            unpackThread = new UnpackDataThread(this);
            unpackThread.start();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            connected = true;
            exchangeInProgress = false;
            setPendingCount(2);
            Logger.e("BluetoothCommManager", "connecting bluetooth success");
            openLock.unlock();
            return 0;
        }

        Logger.e("BluetoothCommManager", "mSetupConnectionSuccess=" + setupConnectionSuccess);

        if (broadcastThread2 != null) {
            broadcastThread2.quit();
            broadcastThread2 = null;
        } else {
            Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
        }

        try {
            appContext.unregisterReceiver(aclDisconnectReceiver);
            connectStateReceiverRegistered = false;
        } catch (IllegalArgumentException e) {
            Logger.d("BluetoothCommManager",
                    "Receiver not registered--133--");
        } catch (Exception ex) {
            Logger.d("BluetoothCommManager",
                    "--unknown Exception catched--40--");
        }

        setupFailed = true;
        setPendingCount(0);

        // wait setupConnectionThread interrupted and exit
        if (setupConnectionThread != null) {
            // As in openDevice(String), a short-lived thread cancels the setup thread and opens
            // abortCondition while this thread waits up to 10 s.
            Thread th = new Thread() {
                @Override
                public void run() {
                    SetupConnectionThread pending = setupConnectionThread;
                    if (pending != null) {
                        pending.cancel();
                    }
                    abortCondition.open();
                }
            };
            th.start();

            //wait 10s
            abortCondition.block(10000);
            abortCondition.close();

            SetupConnectionThread stTh = setupConnectionThread;
            setupConnectionThread = null;
            stTh.interrupt();
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        Logger.e("BluetoothCommManager", "connecting bluetooth failed");
        openLock.unlock();
        
        // Example: 60 s elapsed gives -3, 20 s gives -2.
        if (timeCost > 59000) {
            //timeout
            return -3;
        }

        return -2;// open bluetooth failed
    }

    /**
     * Checked only before each parameter set is tried, so a try in progress finishes first,
     * including its 3 s pause and its pairing and connect waits.
     */
    @Override
    public void stopCalibrate() {
        Logger.d("BluetoothCommManager", "stopCalibrate()");
        calibrateStopped = true;
    }

	/**
	 * Where the link stands: 0 closed, 1 connecting, 2 open and idle (or awaiting the answer to an
	 * acknowledged frame), 3 a data frame sent and awaiting its ACK, 4 an answer frame arrived,
	 * 5 a cancel sent, 6 the close frame sent.
	 */
	final void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	final int getPendingCount() {
		return pendingCount;
	}

	/** A download step's send: the same exchange as sendData. */
	private int downloadSendData(List data, int exchangeTimeout) {
		return sendData(data, exchangeTimeout);
	}

	/**
	 * Lets a throwable out of a method that declares none: unchecked ones as they are, checked
	 * ones (FrameException) wrapped in a RuntimeException.
	 */
	private static RuntimeException rethrow(Throwable throwable) {
		if (throwable instanceof RuntimeException) {
			return (RuntimeException) throwable;
		}
		if (throwable instanceof Error) {
			throw (Error) throwable;
		}
		return new RuntimeException(throwable);
	}

	/** The download notifier threads' reports, passed on to the running download's callback. */
	final BtCommManagerListener getBtCommManagerListener() {
		return new BtCommManagerListener(callback2);
	}

}
