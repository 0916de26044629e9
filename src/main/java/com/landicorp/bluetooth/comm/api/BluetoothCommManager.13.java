package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
 * Bluetooth transport for CommunicationManagerBase. Static fields are shared by every instance,
 * because the static disconnect receiver can only reach static state.
 */
public class BluetoothCommManager extends CommunicationManagerBase {

    public static final int ERROR_ABORTED = -8;

    static Context appContext = null;
    static boolean connectStateReceiverRegistered = false;
    static boolean bluetoothOpenedByApp = false;
    static boolean closing2 = false;
    static BluetoothDevice connectedDevice = null;

    boolean connected2 = false;
    String macAddress = null;

    int communicationMode = -1;
    int lastError;
    boolean bluetoothEnabled;

    // abort the opening
    ConditionVariable abortCondition = null;

    BluetoothAdapter defaultAdapter;

    HandlerThread broadcastThread2 = null;
    private Handler broadcastHandlerConnect = null;

    private BluetoothAdapter bluetoothAdapter;
    private Handler broadcastHandler = null;
    BluetoothDevice remoteDevice;
    private HandlerThread broadcastThread = null;

    SetupConnectionThread setupConnectionThread;

    boolean connected = false;
    boolean closing = false;
    int pairAttempts;

    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
    CommunicationCallBack callback = null;
    String pinCode = "0000";
    ConditionVariable pairCondition = null;
    ConditionVariable connectCondition = null;

    boolean abortRequested;
    Lock openLock = null;
    Lock stateLock = null;

    boolean userBreak;

    public static final int ERROR_GENERAL = -5;

    boolean setupConnectionSuccess = false;

    boolean setupFailed = false;
    boolean bondedBefore = false;

    boolean ackReceived = false;

    boolean opening = false;

    boolean ackSent = false;
    /**
     * Default -1 sends open() down the normal pairing path.
     */
    short ackFrameNum = -1;
    private boolean calibrateStopped;

    boolean cancelRequested = false;
    int retryCount = 0;
    int searchCount = 0;
    boolean closeRequested = false;
    boolean scanTimedOut;
    private Timer scanTimeoutTimer;
    FrameState frameState;
    ArrayList sendQueue;
    ArrayList receiveQueue;
    PacketBuffer packetBuffer;
    byte sequenceNumber;
    Object queueLock;
    ConditionVariable enableCondition;
    private final BroadcastReceiver adapterStateReceiver;
    private BroadcastReceiver pairingReceiver;

    @Override
    public synchronized int openDeviceWithSetpin(String bluetoothIdentifier,
                                                 String pinCode, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode) {
        // Every exit path releases openLock by hand, as there is no try/finally. Any new return
        // must unlock first, or the next open blocks forever. The method is also synchronized, so
        // openLock only matters against other code that takes it.
        openLock.lock();

        // Already connected: returns 0 without taking the new PIN, callback or mode.
        if (connected) {
            openLock.unlock();
            return 0;
        }

        Logger.d("BluetoothCommManager", "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
        Logger.d("BluetoothCommManager", "mac=" + bluetoothIdentifier);
        // MODE_DUPLEX maps to 1 and MODE_MASTERSLAVE to 0. Anything else returns -3 before any
        // state is touched.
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

        // These fields are set before the address is validated, so a -1 return still leaves the
        // new PIN, address and callback in place.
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

        // The framing state, queues, buffer and sequence number are reset together under
        // queueLock, so threads that share the lock never see a half-reset state.
        synchronized (queueLock) {
            frameState = FrameState.STX;
            sendQueue.clear();
            receiveQueue.clear();
            packetBuffer = new PacketBuffer();
            sequenceNumber = 0;
        }

        // Android accepts only upper-case "XX:XX:XX:XX:XX:XX" here, so a lower-case address
        // returns -1.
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
            // This local thread and handler shadow the fields of the same name. They serve only
            // the enable step and are quit before leaving it.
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
                // Delivering the state broadcast on its own looper lets the receiver run while
                // this thread sits in enableCondition.block. If it were delivered on the caller's
                // thread, the wait would only ever end by timing out.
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
                // Waits up to 10 s, then close() rearms the condition for the next open. The
                // result is taken from bluetoothEnabled, not from whether the block timed out.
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
        // An ongoing discovery slows down connecting, so it is stopped first.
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
        // For ordered broadcasts, the highest priority means this receiver runs before other apps'
        // receivers.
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
        // The disconnect receiver and its flag are static. They are registered once and stay
        // registered after a successful open, so later instances skip this block. The unregister
        // first clears any stale registration, and IllegalArgumentException here just means there
        // was none.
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
                // Rolls back what this call has registered so far: the pairing receiver and both
                // looper threads.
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
        // The field starts at -1, so the default path goes on to the bond-state check. Zero skips
        // pairing and connects straight away.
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
                // A false result from createBond is not fatal; connecting is still tried.
                if (!result) {
                    Logger.e("BluetoothCommManager",
                            "ClsUtils.createBond fail.");

                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setPendingCount(1);
                } else {
                    // if bond sucess, connect after mSetupConnectionThread executed.
                    Logger.d("BluetoothCommManager", "opendevice()--wait pair");
                    // Waits up to 40 s for pairing to finish, then drops the condition. The bond
                    // state is checked afterwards instead of trusting the block's return, so a
                    // timeout and a rejected PIN take the same path.
                    pairCondition.block(40000);
                    pairCondition.close();
                    pairCondition = null;

                    // BONDING failed or cancled
                    if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        // Pairing failed or was cancelled. All receivers and threads are torn down
                        // before returning -2.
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

                // An exception from createBond still falls through to a connect attempt while the
                // setup thread exists.
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setPendingCount(1);
            }
        } else {
                // Any state other than BOND_NONE lands here, including BOND_BONDING.
                bondedBefore = true;
            Logger.d("BluetoothCommManager",
                    "bonded last time, connect directly");

            setupConnectionThread.setDaemon(true);
            setupConnectionThread.start();
            setPendingCount(1);
        }

        // The start time is taken so the failure path can tell a timeout from other failures.
        long bt = System.currentTimeMillis();
        // setupConnectionThread is expected to open this condition on success or failure. Without
        // that, open() always waits the full 60 s.
        connectCondition.block(60000);// 60s -- open timeout
        connectCondition.close();

        long et = System.currentTimeMillis();
        long timeCost = et - bt;

        // The pairing receiver is needed only during setup, so it goes on every outcome. The
        // disconnect receiver is kept on success and removed only on failure.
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
            // A user break during the wait wins even over a finished connection. Resources are
            // released and -2 is returned.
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
                // Gives CtrlThread and UnpackDataThread time to start before connected is reported
                // true.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            connected = true;
            closing = false;
            // As used here, the pending count is 1 while the setup thread runs, 2 once connected,
            // and 0 after a failed open.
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

        // setupFailed is raised before the setup thread is cancelled, so that thread can see the
        // open has been abandoned.
        setupFailed = true;
        setPendingCount(0);

        // wait setupConnectionThread interrupted and exit
        if (setupConnectionThread != null) {
            // cancel() runs on a helper thread so that a cancel which never returns cannot hold
            // open() past the 10 s wait below. abortCondition is opened only once cancel has
            // returned, and it must already be non-null here.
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

            // After the cancel wait, whether it finished or not, the thread is detached and
            // interrupted.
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
        
        // The wait began just before the 60 s block. A cost above 59000 ms is treated as a timeout
        // and returns -3, the same code as a bad mode. For example, 60012 ms gives -3 and 12000 ms
        // gives -2. The 1 s slack absorbs scheduling jitter around the block.
        if (timeCost > 59000) {
            //timeout
            return -3;
        }

        return -2;// open bluetooth failed
    }

    @Override
    public void stopCalibrate() {
        Logger.d("BluetoothCommManager", "stopCalibrate()");
        // Only raises the flag; nothing here waits for calibration to stop.
        calibrateStopped = true;
    }


    /**
     * Static, so it sees only the static connectedDevice and closing2, never instance state. It
     * matches devices by address, ignoring case. The filter registered above carries only
     * ACL_DISCONNECTED; any other action keeps native_state at 1.
     */
    static BroadcastReceiver aclDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent
                    .getAction();
            int native_state = 1;
            String msg = null;
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // ACL_CONNECTED
                native_state = 1;
                msg = "BluetoothCommManager BluetoothDevice.ACTION_ACL_CONNECTED";
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // ACL_DISCONNECTED
                native_state = 0;
                msg = "BluetoothCommManager BluetoothDevice.ACTION_ACL_DISCONNECTED";
            }


            final BluetoothDevice remoteDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (remoteDevice != null) {
                String remoteAddress = remoteDevice.getAddress();
                Logger.e("BluetoothCommManager", "remoteAddress:=" + remoteAddress);
                if (connectedDevice != null) {
                    if (connectedDevice.getAddress().equalsIgnoreCase(remoteAddress)) {

                        Logger.e("BluetoothCommManager", "" + msg);
                        Logger.e("BluetoothCommManager", "BluetoothCommManager closing2 = " + closing2);

                        if (!closing2) {
                            if (native_state == 0) {
                                Logger.e("BluetoothCommManager", "bluetooth disconnect");
                            }

                        }
                    } else {
                        Logger.d("BluetoothCommManager", "ignore--not same remoteaddress");
                    }
                } else {
                    Logger.d("BluetoothCommManager",
                            "ignore--mConnectedDevice=null");
                }
            } else {
                Logger.d("BluetoothCommManager", "ignore--remoteDevice=null");
            }
        }
    };

}
