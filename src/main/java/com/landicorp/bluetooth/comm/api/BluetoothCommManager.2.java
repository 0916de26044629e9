package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothCommManager extends CommunicationManagerBase {

    static boolean bluetoothOpenedByApp = false;
    static boolean closing2 = false;
    static Context appContext;
    // 记录连接的蓝牙实例
    static BluetoothDevice connectedDevice = null;
    static boolean connectStateReceiverRegistered = false;
    // 记录连接状态广播
    static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
    public static final int ERROR_CODE = -5;
    private BluetoothAdapter bluetoothAdapter;
    SetupConnectionThread setupConnectionThread;


    Lock openLock = null;
    Lock stateLock = null;
    boolean connected = false;

    boolean closing = false;
    boolean setupConnectionSuccess = false;
    ConditionVariable connectCondition = null;
    long ackTimeout = 1000;
    private long exchangeTimeout = 5000;
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    HandlerThread broadcastThread2 = null;
    private Handler broadcastHandlerConnect = null;

    boolean setupFailed = false;
    boolean ackReceived = false;
    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
    ConditionVariable abortCondition = null;
    ConditionVariable closeCondition = null;


    BluetoothFrame sendFrame = null;
    boolean closeRequested = false;
    Timer ackTimer = null;
    Timer ackTimer2 = null;
    long exchangeStartTime = 0;
    boolean scanTimedOut;
    FrameState frameState;
    ArrayList sendQueue;
    ArrayList receiveQueue;
    PacketBuffer packetBuffer;
    byte sequenceNumber;
    Object queueLock;
    private boolean downloadEnded;
    boolean statusFlag;
    int lastError;
    boolean bluetoothEnabled;
    ConditionVariable enableCondition;
    BluetoothAdapter defaultAdapter;
    private final BroadcastReceiver adapterStateReceiver;
    private BroadcastReceiver pairingReceiver;

	private synchronized int connectDevice(String identifiers) {
        int result = -1;
        // The method is synchronized and also holds openLock. Every return path below must unlock
        // openLock first, or later open and send calls block forever.
        openLock.lock();
		if (connected) {
            // Already connected: returns 0 without resetting any state.
            result = 0;
            openLock.unlock();
        } else {
            Logger.d("BluetoothCommManager",
                    "openDeviceForReconnect(String identifiers)");
            Logger.d("BluetoothCommManager", "mac=" + identifiers);
            // Framing state and queues are reset under queueLock, the lock guarding them, so a new
            // connection never sees data from the previous one.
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

            // Only the colon-separated, uppercase hex form passes this check. Lowercase letters
            // are rejected with -1.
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
                // Stored in the static field before the outcome is known. It keeps this device
                // even if the connection fails.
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
					// The state receiver is registered before enable() so the state-change
					// broadcast cannot be missed.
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
                        // Waits up to 10 s for the adapter to come up. bluetoothEnabled, checked
                        // below, decides the outcome, not whether the wait timed out.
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
				// Highest priority puts this receiver first when the broadcast is delivered in
				// order.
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
						// The pairing receiver and its thread were set up above, so both are
						// released before failing.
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
	
					connectStateReceiverRegistered = true;
				}
				
	    		// 本地LandiCommManager准备连接远端蓝牙设备
				setupConnectionSuccess = false;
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
                connectCondition.close();
                long timeTaken = System.currentTimeMillis() - currTime;
				// The pairing receiver is only needed while the connection is being set up. It is
				// removed on both success and failure.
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
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();

                    // 启动一条数据接收处理线程
                    Logger.e("BluetoothCommManager",
							"creat UnpackDataThread");
                    unpackThread = new UnpackDataThread(this);
                    unpackThread.start();

                    try {
                        // Gives the threads just started time to run before the connection is
                        // reported as open.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connected = true;
                    closing = false;

                    Logger.e("BluetoothCommManager",
                            "connecting bluetooth success");
                    setPendingCount(2);
                    result = 0;
                    openLock.unlock();
				} else {
                    Logger.e("BluetoothCommManager", "mSetupConnectionSuccess="
                            + setupConnectionSuccess);

					if (broadcastThread2 != null) {
						broadcastThread2.quit();
                        broadcastThread2 = null;
                    } else {
                        Logger.d("BluetoothCommManager", "broadcastThreadConnect=null");
                    }
					// A failed setup also drops the disconnect receiver and clears the static
					// flag, so the next attempt registers it again.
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
						ConnectAbortThread abortThread=new ConnectAbortThread(this);
                        abortThread.start();
                        // Gives the abort thread up to 10 s before the setup thread is
                        // interrupted. The field is cleared before interrupt so no later code
                        // reaches the old thread.
                        abortCondition.block(10 * 1000);
                        abortCondition.close();
						
					
						SetupConnectionThread oldSetupConnectionThread =setupConnectionThread;
						setupConnectionThread = null;
						oldSetupConnectionThread.interrupt();
					}
					Logger.e("BluetoothCommManager", "connecting bluetooth failed");
					// A wait that used (nearly) the full 60 s reports -3, which tells a timeout
					// apart from an early failure (-2). For example, block returning after 60000
					// ms gives -3.
					result = (timeTaken > 59 * 1000) ? -3
	                        : -2;
					openLock.unlock();
				}
			}
		}

		return result;
	}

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
			if (closing) {
				
				Logger.e("BluetoothCommManager",
						"exchanging data,can't enter exchanging data");
				result = -1;
				openLock.unlock();
			} else {
				
				exchangeStartTime=System.currentTimeMillis();
				Logger.d("BluetoothCommManager", "Enter Sending!");
				// closing marks an exchange in progress. While it is set, a second call is refused
				// with -1.
				this.closing = true;
				setPendingCount(3);
				
				
				// Unboxing each element: a null element in data throws NullPointerException here.
				byte[] outData=new byte[data.size()];
	        	for (int i=0;i<data.size();i++) {
	        		outData[i]=data.get(i);
	        	}

				//根据要发送数据的多少，计算需要的应用层ACK的超时时间
	        	ackTimeout=(data.size()/(3*1024))*1000+1500;  //每3K数据超时时间加1s
                Logger.d("BluetoothCommManager", "mAckTimeout = "
                        + ackTimeout);
	    		// Cancel any timer left from an earlier send so its task cannot fire during this
	    		// exchange.
	    		if (ackTimer != null) {
					ackTimer.cancel();
					ackTimer = null;
				}
				ackTimer = new Timer();
	    		AckTimeoutTask ackTimeTask = new AckTimeoutTask(this);
				ackTimer.schedule(ackTimeTask, ackTimeout);
				
				
				// The exchange timeout is never shorter than the ACK timeout: the larger of the
				// caller's value and ackTimeout is kept.
				if(exchangeTimeout>ackTimeout){
					this.exchangeTimeout=exchangeTimeout;
				}else {
					this.exchangeTimeout=ackTimeout;
				}
				// The whole-exchange timer is armed only when downloadEnded is set. Otherwise only
				// the ACK timer runs.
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
                sendFrame = new BluetoothFrame(
						(byte) 68, data);

				// 发送数据
				exchangeData2(sendFrame);
				closeCondition.close();
				openLock.unlock();

	            Logger.d("BluetoothCommManager",
                        "mSendFrameBlockConditione block");
                // Waits with no timeout until another thread opens closeCondition. openLock is
                // already released, so other callers can take it meanwhile. It was closed first so
                // a signal from an earlier exchange cannot let this wait pass at once.
                closeCondition.block();
                Logger.e("BluetoothCommManager",
					"mSendFrameBlockConditione block and close...");
			}
		}
		return result;
	}

}
