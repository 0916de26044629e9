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
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothCommManager extends CommunicationManagerBase {

	/**
	 * openLock, queueLock, the queues and the condition variables start out null or unset here,
	 * and openDevice uses them without creating them, so they must exist before the first call.
	 */
	Lock openLock = null;
	Lock stateLock =null;
	boolean connected = false;
	boolean closing = false;	
	boolean setupConnectionSuccess = false;
	ConditionVariable connectCondition = null;
	ConditionVariable pairCondition = null;
	CommunicationCallBack callback = null;
	
	static Context appContext;
	private BluetoothAdapter bluetoothAdapter;
	static boolean connectStateReceiverRegistered   = false;
	static boolean bluetoothOpenedByApp = false;
	static BluetoothDevice connectedDevice = null;
	
	static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
	private BroadcastReceiver pairingReceiver;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	
	FrameState frameState;
	ArrayList<byte[]> sendQueue;
	ArrayList<byte[]> receiveQueue;
	PacketBuffer packetBuffer;
	byte sequenceNumber;
	Object queueLock;	
	
	public static final int ERROR_CODE_NEG5 = -5;

	
	SetupConnectionThread setupConnectionThread;
	boolean setupFailed = false;
	boolean bondedBefore = false;
	boolean ackReceived = false;
	boolean opening = false;
	boolean ackSent = false;
	short ackFrameNum = -1;
	CtrlThread ctrlThread = null;
	UnpackDataThread unpackThread = null;

	ConditionVariable abortCondition = null;
	
	int retryCount = 0;
	String macAddress = null;
	boolean cancelRequested = false;
	int searchCount = 0;
	boolean closeRequested = false;
	boolean userBreak;
	boolean abortRequested;
	int  communicationMode = -1;
	
	public static final int ERROR_ABORTED = -8;
	
	int lastError;
	boolean bluetoothEnabled;
	ConditionVariable enableCondition;
	BluetoothAdapter defaultAdapter;
	private final BroadcastReceiver adapterStateReceiver;

	boolean scanTimedOut;
	BluetoothDevice remoteDevice;
	int pairAttempts;
	private Timer scanTimeoutTimer;
	
	static boolean closing2 = false;
	
	/**
	 * Opens a link to the device at address and blocks until it succeeds or fails. Returns 0 on
	 * success or when already connected, -1 for a malformed address, -3 for an unsupported mode or
	 * a full 60 s connect timeout, and -2 for every other failure.
	 */
	@Override
	public synchronized int openDevice(String address, CommunicationCallBack callback,
			CommunicationMode mode) {
		int errorCode = 0;
		// Every return path below releases openLock before returning; the synchronized modifier
		// alone does not release it.
		openLock.lock();
		if (connected) {
			openLock.unlock();
			return 0;
		}
		Logger.d("BluetoothCommManager", "openDevice(identifiers,cb,mode)");
		Logger.d("BluetoothCommManager", "mac="+address);
		if(mode == CommunicationMode.MODE_DUPLEX)
		{
			// Duplex maps to 1 and master-slave to 0. Any other mode, including null, returns -3
			// before any state is changed.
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
		// This reset runs before the address is checked, so even a call that is rejected for a bad
		// address clears the queues and flags.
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
		
		// A timer left from an earlier scan is cancelled so it cannot fire during this open.
		if(scanTimeoutTimer!=null)
		{
			Logger.d("BluetoothCommManager", "cancel mScanTimeoutTimer--6");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer=null;
		}
		// Under queueLock, the frame parser restarts at STX with empty queues and sequence number
		// 0, all as one step.
		synchronized (queueLock) {
			frameState = FrameState.STX;
			sendQueue.clear();
			receiveQueue.clear();
			packetBuffer = new PacketBuffer();
			sequenceNumber = 0;
		}
		// Android accepts only the form "00:11:22:AA:BB:CC" with uppercase hex, and rejects null.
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
		// connectedDevice is static, so it is overwritten for all instances before the connection
		// has even been attempted.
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
    			// The receiver is registered before enable() is called so the state change to on
    			// cannot arrive unseen. It runs on its own looper because the calling thread stays
    			// blocked below.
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
    		// Closing the condition re-arms it, so the next open blocks again instead of passing
    		// straight through.
    		enableCondition.close();
    		try{
    			appContext.unregisterReceiver(adapterStateReceiver);
    		}catch(IllegalArgumentException e){
    			Logger.d("BluetoothCommManager", "IllegalArgumentException");	
    		}catch(Exception e){
    			Logger.d("BluetoothCommManager", "--unknown Exception catched--42--");
    		}
    		adapterThread.quit();
    		// Whether the 10 s wait ended early or timed out, only bluetoothEnabled decides if
    		// opening goes on.
    		if(!bluetoothEnabled)
    		{
    			openLock.unlock();
    			return -2;
    		}
		}
		
		// Discovery is cancelled because a running scan slows down connecting.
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
		// The highest priority lets this receiver see the ordered pairing broadcasts before
		// lower-priority receivers do.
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
	   	// The disconnect receiver and its flag are static, so they are shared by every instance.
	   	// An older registration is dropped first; the IllegalArgumentException for an unregistered
	   	// receiver is expected and ignored.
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
		   	broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
		   	broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
	    	IntentFilter filterConnect = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	    	filterConnect.setPriority(Integer.MAX_VALUE);
	    	try{
	    		appContext.registerReceiver(aclDisconnectReceiver, 
	    				filterConnect,null,broadcastHandlerConnect);
	    	}catch(IllegalStateException e){
	    		e.printStackTrace();		
	    		Logger.e("BluetoothCommManager", "IllegalStateException--3-5-");
	    		// The pairing receiver registered above is undone so a failed open leaves nothing
	    		// behind.
	    		broadcastThread.quit();
	    		try{
	    			appContext.unregisterReceiver(pairingReceiver);
	    		}catch(IllegalArgumentException ex){
	    			Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
	    		}catch(Exception ex){
	    			Logger.d("BluetoothCommManager", "--unknown Exception catched--44--");
	    		}
	    		broadcastThreadConnect.quit();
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
	    		broadcastThreadConnect.quit();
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
		// When ackFrameNum is 0, bonding is skipped and the connection is attempted directly. The
		// field starts at -1, so by default the bonding path is used.
		if(ackFrameNum==0)
		{
			Logger.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			// The pending count is 1 while connecting, 2 once connected and 0 after a failure.
			setPendingCount(1);
		}
		else if(remoteDevice.getBondState() == BluetoothDevice.BOND_NONE)
		{     			
			bondedBefore = false;
			try{
				// A false result from createBond still goes on to a connection attempt, just as an
				// exception does below.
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
					// Waits at most 40 s. Whether the wait was signalled or timed out, only the
					// bond state read afterwards decides the outcome.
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
			    		if(broadcastThreadConnect!=null)
			    		{
			    			broadcastThreadConnect.quit();
			    			broadcastThreadConnect=null;			    	        	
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
		    				// The thread was created but never started on this path, so it is
		    				// aborted and interrupted here rather than joined.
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
		    		if(broadcastThreadConnect!=null)
		    		{
		    			broadcastThreadConnect.quit();
		    			broadcastThreadConnect=null;			    	        	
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
		// dt tells a full timeout apart from an early failure. For example, 60003 ms gives -3
		// below, while 12000 ms gives -2.
		long dt = System.currentTimeMillis() - t;
		// The pairing receiver is dropped whatever the outcome. On success the disconnect receiver
		// stays registered.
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
			// A user break that arrives after the link is set up still fails the open, and the
			// resources already acquired are released.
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
			// connected is set only here, after both worker threads have started. From then on,
			// openDevice returns 0 at once without resetting anything.
			connected = true;
			closing = false;
			setPendingCount(2);
			Logger.e("BluetoothCommManager", "connecting bluetooth success");
			openLock.unlock();
			return 0;
		}else{
			Logger.e("BluetoothCommManager", "mSetupConnectionSuccess=" + setupConnectionSuccess);
    		if(broadcastThreadConnect!=null)
    		{
	        	broadcastThreadConnect.quit();
	        	broadcastThreadConnect=null;			    	        	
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
				// setupFailed is set before this point, so the still-running setup thread sees it.
				// The caller then waits up to 10 s on abortCondition and interrupts the thread
				// either way.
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

}
