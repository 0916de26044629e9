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

/**
 * Opens a Bluetooth link to one device. openDevice returns 0 when connected or already connected,
 * -1 for an invalid address, -3 when the full connect wait ran out, and -2 for every other
 * failure.
 */
public class BluetoothCommManager extends CommunicationManagerBase {
	public static final int ERROR_ABORTED = -8;
	public static final int ERROR_MINUS_FIVE = -5;
	static Context appContext;
	/**
	 * These are static because aclDisconnectReceiver is one shared instance, so its registration
	 * state is shared by all managers.
	 */
	static boolean connectStateReceiverRegistered = false;
	static boolean bluetoothOpenedByApp = false;
	static boolean closing2 = false;
	static BluetoothDevice mConnectedDevice = null;
	static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();

	private BluetoothAdapter bluetoothAdapter;
	Lock openLock = null;
	Lock stateLock = null;
	boolean connected = false;
	boolean closing = false;
	boolean setupConnectionSuccess = false;
	ConditionVariable connectCondition = null;
	ConditionVariable pairCondition = null;
	CommunicationCallBack callback = null;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	HandlerThread broadcastThread2 = null;
	private Handler broadcastHandlerConnect = null;
	SetupConnectionThread setupConnectionThread;

	boolean setupFailed = false;
	boolean bondedBefore = false;
	boolean ackReceived = false;
	boolean opening = false;
	boolean ackSent = false;
	/**
	 * In openDevice a value of 0 skips bonding and starts the setup thread at once. The default -1
	 * does not skip it.
	 */
	short ackFrameNum = -1;

	CtrlThread ctrlThread = null;
	UnpackDataThread unpackThread = null;
	ConditionVariable abortCondition = null;
	int retryCount = 0;
	String macAddress = null;
	boolean cancelRequested = false;
	int searchCount = 0;
	boolean closeRequested = false;
	int communicationMode = -1;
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
	boolean userBreak;
	boolean abortRequested;
	int lastError;
	boolean bluetoothEnabled;
	ConditionVariable enableCondition;
	BluetoothAdapter defaultAdapter;
	private final BroadcastReceiver adapterStateReceiver;
	private BroadcastReceiver pairingReceiver;

	@Override
	public synchronized int openDevice(String macAddress, CommunicationCallBack item) {
		int result = 0;
		// There is no finally block. Every return below unlocks openLock itself, so any new return
		// must do the same or later opens will block.
		openLock.lock();
		// An open link is kept as is and none of the per-open state below is reset.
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

		// The per-open state is reset before the address is checked, so even a rejected address
		// clears the queues and flags.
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
		// The queues, frame state and sequence number are reset together under queueLock, so no
		// other holder of that lock sees a half-reset state.
		synchronized (this.queueLock) {
			this.frameState = FrameState.STX;
			this.sendQueue.clear();
			this.receiveQueue.clear();
			this.packetBuffer = new PacketBuffer();
			this.sequenceNumber = 0;
		}
		// This is the only path that returns -1.
		if (!(BluetoothAdapter.checkBluetoothAddress(macAddress))) {
			Logger.error("BluetoothCommManager", "bluetooth device is not legal," + macAddress);
			openLock.unlock();
			return -1;
		}
		this.bluetoothAdapter = this.defaultAdapter;
		BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(macAddress);
		this.remoteDevice = remoteDevice;
		mConnectedDevice = remoteDevice;
		// The state receiver is registered on its own thread before enable() is called, so a
		// STATE_CHANGED sent right after enabling is not missed.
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
			// Waits up to 10 s. The outcome is taken from bluetoothEnabled rather than from the
			// wait, so a timeout and a failed enable both return -2.
			this.enableCondition.block(10000L);
			// close() resets the condition so the next block() waits again.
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
		// The pairing receiver runs on its own looper thread so it does not depend on the caller's
		// thread, which is blocked in the waits below.
		this.broadcastThread = new HandlerThread("acmeterminalbluetoothmangerbroadcastthread");
		this.broadcastThread.start();
		this.broadcastHandler = new Handler(this.broadcastThread.getLooper());
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		localIntentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// 2147483647 is Integer.MAX_VALUE, which puts this receiver first among receivers of
		// ordered broadcasts.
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
		// Any stale registration of the shared receiver is dropped first. IllegalArgumentException
		// is expected when it was not registered.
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
			// Set only after the registration succeeded. Every failure path above has already
			// undone the pairing receiver and both threads.
			connectStateReceiverRegistered = true;
		}
		this.setupConnectionSuccess = false;
		this.setupConnectionThread = new SetupConnectionThread(this, remoteDevice);
		Logger.debug("BluetoothCommManager", "opendevice()--cancelDiscovery");
		this.bluetoothAdapter.cancelDiscovery();
		Logger.debug("BluetoothCommManager", "phone model=" + Build.MODEL);
		// The setup thread is started on every successful path, and setPendingCount(1) marks the
		// attempt as in progress.
		if (this.ackFrameNum == 0) {
			Logger.debug("BluetoothCommManager", "par file indicate this phone can not pair here.");
			this.setupConnectionThread.setDaemon(true);
			this.setupConnectionThread.start();
			setPendingCount(1);
		} else if (remoteDevice.getBondState() == 10) {
			this.bondedBefore = false;
			try {
				// If createBond returns false, the connection is still attempted without waiting
				// for a bond.
				boolean k = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
				if (!k) {
					Logger.error("BluetoothCommManager", "ClsUtils.createBond fail.");
					this.setupConnectionThread.setDaemon(true);
					this.setupConnectionThread.start();
					setPendingCount(1);
				} else {
					Logger.debug("BluetoothCommManager", "opendevice()--wait pair");
					// Waits up to 40 s for pairing. The bond state afterwards decides the result,
					// so a signal without a bond still fails.
					this.pairCondition.block(40000L);
					this.pairCondition.close();
					this.pairCondition = null;
					// 12 is BluetoothDevice.BOND_BONDED.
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
			// Any other bond state, including bonding in progress, is treated as already bonded.
			this.bondedBefore = true;
			Logger.debug("BluetoothCommManager", "bonded last time, connect directly");
			this.setupConnectionThread.setDaemon(true);
			this.setupConnectionThread.start();
			setPendingCount(1);
		}

		long begin = System.currentTimeMillis();
		// Waits up to 60 s for the setup thread. The elapsed time is kept so that a full wait can
		// be reported as -3.
		this.connectCondition.block(60000L);
		this.connectCondition.close();
		long diff = System.currentTimeMillis() - begin;
		// The pairing receiver is only needed while opening, so it is removed whatever the
		// outcome. The ACL receiver stays registered after a successful open.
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
			// A successful setup is still discarded if the user broke off the open while it was
			// running.
			if (this.userBreak) {
				Logger.error("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
				closeResourceInner();
				openLock.unlock();
				return -2;
			}
			Logger.error("BluetoothCommManager", "creat CtrlThread");
			// Both worker threads are started before connected is set, and the pending count only
			// moves to 2 after the 100 ms pause.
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
			this.closing = false;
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

			// setupFailed is set before the wait so that code watching it can see the failure.
			this.setupFailed = true;
			setPendingCount(0);
			if (this.setupConnectionThread != null) {
				FailureWaitThread waitThread = new FailureWaitThread(this);
				waitThread.start();
				// wait up to 10 s on the abort condition
				abortCondition.block(10000);
				abortCondition.close();
				// The field is cleared before the interrupt, so the interrupted thread no longer
				// finds itself in setupConnectionThread.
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

		// A failure found before about 59 s of the 60 s wait returns -2 rather than the timeout
		// code. For example, 30000 ms elapsed gives -2 and 60000 ms gives -3.
		result = -2;
		return result;
	}

}
