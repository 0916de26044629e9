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

import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothCommManager extends CommunicationManagerBase {
	
	/** @target_ignore  */
	public static final int CODE_G= -5;
	/** @target_ignore  */
	public static final int ERROR_ABORTED= -8;
	/** @target_ignore  */
	static Context appContext;
	
	/**
	 * This flag is static because the disconnect receiver is static and must not be registered
	 * twice.
	 */
	static boolean connectStateReceiverRegistered = false;
	
	
	static boolean bluetoothOpenedByApp = false;
	static boolean closing2 = false;

	// 设备断开连接的广播接收者
	static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
	static BluetoothDevice connectedDevice = null;
	
	
	Lock openLock = null;
	Lock stateLock = null;
	boolean connected = false;
	boolean closing = false;

	/** @target_ignore
	  * 建立连接返回结果
	  */
	boolean setupConnectionSuccess = false;

	ConditionVariable connectCondition = null;
	ConditionVariable pairCondition = null;
	CommunicationCallBack callback = null;

	// 用于配对广播检测的线程
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	
	HandlerThread broadcastThread2 = null;
	private Handler broadcastHandlerConnect = null;

	SetupConnectionThread setupConnectionThread;
	
	
	/** @target_ignore  */
	boolean setupFailed = false; 
	/** @target_ignore  */
	boolean bondedBefore = false; 
	/** @target_ignore  */
	boolean ackReceived = false; 
	boolean opening = false;
	/** @target_ignore  */
	boolean ackSent = false;
	

	/** @target_ignore  */
	short ackFrameNum = -1;

	CtrlThread ctrlThread = null;
	UnpackDataThread unpackThread = null;

	ConditionVariable abortCondition = null;

	int retryCount = 0;
	/**
	 * This is the default PIN, replaced on every open.
	 */
	String pinCode = "0000";
	boolean connected2 = false;
	String macAddress = null;
	boolean cancelRequested = false;
	int searchCount = 0;
	boolean closeRequested = false;

	/**
	 * This stays at -1 until an open sets it to 1.
	 */
	int communicationMode = -1;
	boolean scanTimedOut;
	BluetoothDevice remoteDevice;
	/** @target_ignore  */
	int pairAttempts;

	FrameState frameState;
	/**
	 * sendQueue and receiveQueue are cleared under queueLock when an open starts.
	 */
	ArrayList sendQueue;
	ArrayList receiveQueue;
	PacketBuffer packetBuffer;
	byte sequenceNumber;

	Object queueLock;

	boolean userBreak;
	boolean abortRequested;
	int lastError;

	boolean bluetoothEnabled;
	ConditionVariable enableCondition;
	BluetoothAdapter defaultAdapter;
	private BluetoothAdapter bluetoothAdapter;

	// 当蓝牙动态打开的时候，接受蓝牙打开的Intent的Receiver
	private final BroadcastReceiver adapterStateReceiver;

	private BroadcastReceiver pairingReceiver;

	/**
	 * @target_ignore
	 */
	@Override
	public synchronized int openDeviceWithSetpin(String macAddress,String pinCode, CommunicationCallBack callBack) {
		// The lock is held for the whole open, up to 10 s for enabling, 40 s for pairing and 60 s
		// for connecting, and every return path below releases it. Results: 0 when connected or
		// already connected, -1 for a malformed address, -2 for a failure, -3 when the full
		// connect wait ran out.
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
		// Stops an earlier scan timeout so it cannot fire while this open is in progress.
		if (mScanTimeoutTimer != null) {
			Logger.d("BluetoothCommManager", "cancel mScanTimeoutTimer--4");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer = null;
		}

		// The framing state is reset under queueLock, the lock that guards the queues and buffer.
		// The parser restarts at STX and numbering restarts at 0.
		synchronized (this.queueLock) {
			this.frameState = FrameState.STX;
			this.sendQueue.clear();
			this.receiveQueue.clear();
			this.packetBuffer = new PacketBuffer();
			this.sequenceNumber = 0;
		}
		// The address is checked only after all state above has been reset, so a rejected address
		// still clears the queues and flags.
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
			// This temporary thread delivers the adapter state broadcast, and it is quit on every
			// exit from this block.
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

			// When enabling cannot even start, the receiver is removed right away and -2 is
			// returned without waiting.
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
			// A wake-up alone does not mean Bluetooth is on; the outcome is read from
			// bluetoothEnabled below, and a 10 s timeout leaves it as it was.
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
		// The highest priority lets this receiver run before others when the broadcast is ordered.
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
		// The disconnect receiver is static and shared by all instances, so it is registered only
		// when no instance has done so. Unregistering first clears a stale registration, and
		// IllegalArgumentException there just means none existed.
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
		// Discovery is cancelled again just before connecting, since it slows down connections.
		this.bluetoothAdapter.cancelDiscovery();

        String model = Build.MODEL;
        Logger.d("BluetoothCommManager", "phone model=" + model);
       
		// A value of 0 skips bonding entirely and connects straight away. With the initial value
		// of -1, the bond-state branch below is taken.
		if (this.ackFrameNum == 0) {
			Logger.d("BluetoothCommManager", "par file indicate this phone can not pair here.");

			this.setupConnectionThread.setDaemon(true);
			this.setupConnectionThread.start();
			setPendingCount(1);
		} else {
			int pairState = remoteDevice.getBondState();

			if (pairState == BluetoothDevice.BOND_NONE) {
				
				bondedBefore = false;

				try {
                    if (ClsUtils.createBond(remoteDevice.getClass(),
							remoteDevice)) {
                    	
						Logger.d("BluetoothCommManager", "opendevice()--wait pair");
						// Pairing is judged by the bond state after this wait of up to 40 s, not
						// by how the wait ended. The condition is recreated on every open, so
						// nulling it here affects only this attempt.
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
							
							// The setup thread was created but never started on this path, so it
							// is aborted and interrupted only to release it.
							setPendingCount(0);	
							
							if (this.setupConnectionThread != null) {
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
						// A bond request that cannot be started does not end the open; the
						// connection is still attempted.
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
					
					// An exception while bonding also falls through to a connection attempt rather
					// than failing the open.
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
		// The elapsed time separates a full 60 s timeout (reported as -3) from an earlier failure
		// (reported as -2).
		long startTime=System.currentTimeMillis();
		this.connectCondition.block(60000L);
		this.connectCondition.close();
		long waitTime=System.currentTimeMillis()-startTime;
		
		
		// The pairing receiver and its thread are released on both outcomes. The disconnect
		// receiver stays registered only when the connection succeeded.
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
			
			// A user break during setup overrides a successful connection, and the connection
			// resources are closed.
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
			// Connected is set only after both worker threads have been started.
			this.connected = true;
			this.closing = false;
		
			// The pending count is 1 while setup runs, 2 once connected and 0 after any failure.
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
			
			// The failure flag is set before the wait thread starts; abortCondition is then waited
			// on for at most 10 s before the setup thread is detached and interrupted.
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

		return 0;
	}

	private Timer mScanTimeoutTimer;
}
