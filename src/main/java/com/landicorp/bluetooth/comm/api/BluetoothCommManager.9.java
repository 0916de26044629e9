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

import com.landicorp.device.DeviceOption;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 蓝牙通讯管理类
 */
public class BluetoothCommManager extends CommunicationManagerBase {
    Lock openLock = null;
    ConditionVariable pairCondition = null;
    int pairAttempts;
    boolean closing = false;
    static boolean closing2 = false;

    private BluetoothAdapter bluetoothAdapter;
    private Handler broadcastHandler = null;
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandlerConnect = null;
    HandlerThread broadcastThread2 = null;

    SetupConnectionThread setupConnectionThread;
    ConditionVariable connectCondition = null;

    BluetoothDevice remoteDevice;
    static BluetoothDevice connectedDevice = null;
    boolean connected = false;
    String macAddress = null;
    boolean cancelRequested = false;
    boolean userBreak = false;
    static boolean bluetoothOpenedByApp = false;
    static Context appContext = null;
    boolean bluetoothEnabled;
    int lastError;
    int searchCount = 0;
    boolean closeRequested = false;
    int communicationMode = -1;

    BluetoothAdapter defaultAdapter;

    public static final int ERROR_OPERATION_FAILED = -5;
    public static final int ERROR_ABORTED = -8;

    private final BroadcastReceiver adapterStateReceiver;
    static boolean connectStateReceiverRegistered = false;

    private BroadcastReceiver pairingReceiver;
    boolean setupConnectionSuccess = false;

    ConditionVariable enableCondition = null;

    boolean bondedBefore = false;

    FrameState frameState;
    ArrayList sendQueue;
    ArrayList receiveQueue;
    PacketBuffer packetBuffer;
    byte sequenceNumber;
    Object queueLock;

    boolean setupFailed = false;
    boolean ackReceived = false;
    boolean opening = false;
    boolean ackSent = false;
    boolean abortRequested;
    /**
     * openDevice reads this as the pairing switch, where 0 means connect without bonding.
     */
    short ackFrameNum = -1;

    Lock stateLock = null;
    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
    ConditionVariable abortCondition = null;
    int retryCount = 0;

    private boolean clearDownloadFlag;

    private Timer scanTimeoutTimer;
    boolean scanTimedOut;

    /**
     * Static, so it is not tied to one manager and compares against the static connectedDevice. It
     * only logs which device dropped and changes no state.
     */
    static BroadcastReceiver aclDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String guid = intent.getExtras().getString("address");
            Logger.d("BluetoothCommManager", "[aclDisconnectReceiver]ACL disconnected--guid=" + guid);

            if (connectedDevice == null) {
                Logger.d("BluetoothCommManager", "[aclDisconnectReceiver]KL disconnected--connectedDevice=null");
            } else if (connectedDevice.getAddress().equals(guid)) {
                Logger.d("BluetoothCommManager", "[aclDisconnectReceiver]device Disconnect,stop ctrlthread");
            } else {
                Logger.e("BluetoothCommManager", "[aclDisconnectReceiver]connectedDevice != null");
            }
        }
    };

    /**
     * 获取当前蓝牙连接状态
     */
    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void newDownload(String fileName, DownloadCallback callback) {
        Logger.d("BluetoothCommManager", "newDownload,set bDownloadClear = true");
        // clearDownloadFlag is true only while this downLoad call runs, so a plain downLoad sees
        // it as false.
        this.clearDownloadFlag = true;
        downLoad(fileName, callback);
        this.clearDownloadFlag = false;
    }

    /**
     * Holds both the object monitor and openLock for the whole attempt, and every return path must
     * unlock openLock before leaving. It returns 0 when the link comes up or was already up, -1
     * when checkBluetoothAddress rejects the address, -3 when the full connect wait expired, and
     * -2 for every other failure.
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
        stopSearchDevices();

        macAddress = mac;
        cancelRequested = false;
        retryCount = 0;
        searchCount = 0;
        // Every open resets the counters, flags and timer below, so state from an earlier attempt
        // does not carry over.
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

        // Resets the parser to STX, both queues, the packet buffer and the sequence number
        // together under queueLock. A new session therefore never starts with frame data or
        // sequence state from the previous one.
        synchronized (queueLock) {
            this.frameState = FrameState.STX;

            sendQueue.clear();
            receiveQueue.clear();
            packetBuffer = new PacketBuffer();
            sequenceNumber = 0;
        }



        boolean ret = BluetoothAdapter.checkBluetoothAddress(mac);
        if (!ret) {
            Logger.e("BluetoothCommManager", "bluetooth device is not legal," + mac);
            openLock.unlock();
            return -1;
        }


        bluetoothAdapter = defaultAdapter;


        remoteDevice = bluetoothAdapter.getRemoteDevice(mac);
        // connectedDevice is static and is set before the link exists, so aclDisconnectReceiver
        // already matches against this address during setup.
        connectedDevice = remoteDevice;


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
                // Registered before enable() so the STATE_CHANGED broadcast for the switch-on
                // cannot be missed. It is delivered on its own HandlerThread, not on this thread,
                // which is about to block.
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

            // Waits at most 10 s for the adapter to come up. bluetoothEnabled, read after the
            // receiver is removed, decides whether to go on.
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
        // An active discovery is cancelled because scanning slows connection setup.
        if (bluetoothAdapter.isDiscovering()) {
            Logger.e("BluetoothCommManager", "is discovering, cancelDisCovery");
            bluetoothAdapter.cancelDiscovery();
        }

        broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // Maximum priority so this receiver gets the ordered pairing broadcasts ahead of
        // lower-priority receivers.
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
        // aclDisconnectReceiver and its flag are static, so one registration is shared by all
        // instances. The unregister clears any leftover registration first; "not registered" is
        // the expected case and is only logged.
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
        // An ackFrameNum of 0 skips bonding and starts the setup thread at once. Any other value,
        // including the initial -1, goes through the bond-state check below.
        if (ackFrameNum == 0) {
            Logger.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
            this.setupConnectionThread.setDaemon(true);
            this.setupConnectionThread.start();
            setPendingCount(1);
        } else {
            // Only an unbonded device is bonded here, and an already bonded one connects directly.
            // bondedBefore records which path was taken.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedBefore = false;


                boolean result = false;
                try {
                    result = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
                    if (result) {
                        Logger.d("BluetoothCommManager", "opendevice()--wait pair");
                        // Waits up to 40 s for pairing, then re-reads the bond state instead of
                        // trusting the wake-up. A timeout and a rejected PIN therefore both end in
                        // the failure branch.
                        pairCondition.block(40000L);
                        pairCondition.close();
                        pairCondition = null;

                        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setPendingCount(1);

                        } else {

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
                            // Tears down a failed pairing. The field is cleared before interrupt
                            // so later checks of setupConnectionThread see null.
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
                        // When createBond returns false, setup is still attempted without a bond
                        // instead of failing the open.
                        Logger.e("BluetoothCommManager", "ClsUtils.createBond fail.");


                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setPendingCount(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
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
        connectCondition.block(60000L);
        connectCondition.close();
        long connectingTime2 = (System.currentTimeMillis() - connectTime2);
        // The pairing receiver is removed on both outcomes. The ACL receiver stays registered only
        // when the connection succeeds.
        broadcastThread.quit();
        try {
            appContext.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            Logger.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
        } catch (Exception e) {
            Logger.d("BluetoothCommManager", "--unknown Exception catched--15--");
        }

        // Setup can succeed and still be refused if the user broke off the open in the meantime.
        // In that case resources are released through closeResourceInner.
        if (setupConnectionSuccess) {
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
            // connected is set only after both worker threads have started. The pending count goes
            // from 1 while setup runs to 2 here; the failure paths set it to 0.
            connected = true;
            closing = false;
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
                // cancel runs on its own thread, so a cancel that blocks cannot hold the caller
                // past this 10 s wait. The interrupt below follows in either case.
                abortCondition.block(10000L);
                abortCondition.close();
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
}
