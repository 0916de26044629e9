package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import com.landicorp.robert.comm.api.CalibrateCallBack;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;

/**
 * Bluetooth transport for CommunicationManagerBase. One openLock serializes open, close and
 * exchange; results of calibration and download are reported through callbacks that run on
 * separately started notifier threads, so the callback can fire after the method has returned.
 */
public class BluetoothCommManager extends CommunicationManagerBase {
	private static final String TAG = "BluetoothCommManager";

	@Override
    public void breakOpenProcess() {
        // 中断打开蓝牙设备的过程
        Logger.d(TAG, "breakOpenProcess");
        userBreak = true;
	}
    
	@Override
	public boolean calibrateCommParameter(String address,
			CalibrateCallBack cpcb) {
		Logger.d(TAG, "calibrateCommParameter begin!!");
		calibrateCallBack = cpcb;
		// A null address fails at once, with the reason passed to the callback on its own thread.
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
		// Every return inside this branch clears calibrating; the busy branch below leaves it set
		// because the running calibration owns it.
		if (calibrating == false) {
			calibrating = true;
			calibrateStopped = false;
			
			// total is 0+1+...+12 = 78, the sum of the loop indexes, so that progress/total
			// reaches exactly 1 on the last parameter.
			double total = 0;
			for(int i=0;i<=12;i++){
				total += i;
			}
			double progress = 0;
			for (int i = 0; i <= 12; i++) {
				// A stop request is seen only at the top of each pass, so stopCalibrate takes
				// effect after the current attempt, including its 3 s pause.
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
				// progress after step i is 0+1+...+i; for example after i=3 it is 6, giving 6/78,
				// and after i=12 it is 78/78.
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
				// Each attempt starts from a closed link; closeResource does nothing when not
				// connected.
				closeResource();
				// check is bonded
				BluetoothDevice pairedBluetoothDevice = defaultAdapter.getRemoteDevice(address);
				// A bonded device is unpaired before every attempt, and a failed or throwing
				// unpair is only logged, so the attempt still goes ahead.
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
					// Every attempt costs at least 3 s, so a full pass over all 13 parameters
					// takes at least 39 s before openDevice2 time is counted.
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// 0 from openDevice2 means the parameter opened; the link is closed again at once,
				// since calibration only tests parameters.
				if (openDevice2(address, currentCommParam) == 0) {
					Logger.d(TAG, "calibrateCommParameter--PARAMETER_NUMBER_"
									+ currentCommParam.getBluetoothParamNumber() + " is ok");
					// 蓝牙连接已打开，先关闭连接
					closeResource();
					if(null!=calibrateCallBack){
						if(i==0){
							// Only when a callback is set, a success at index 0 replaces
							// currentCommParam with the stored default number, extra and value.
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
			// A second caller gets false while the first calibration keeps running.
			return false;
		}
	}

	@Override
	public void cancelDownload() {
		Logger.d(TAG, "downloadSuspend,set bDownloadSuspend = true");
        downloadCancelled2 = true;
	}

	/**
	 * Returns -2 when not connected, -4 while downloading, -3 when a cancel is already pending
	 * (pending count 5), otherwise 0. Every path releases openLock.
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
		// Pending count 5 marks a cancel in progress and is what the check above refuses; an
		// exchange uses 3.
		setPendingCount(5);
		closing = true;
        // The retry count and the 1000 ms ACK timeout are reset before the timer is armed, so a
        // cancel always waits 1000 ms for its ACK.
        ackRetryCount = 0;//初始化重发次数
        ackTimeout = 1000L;//初始化ACK响应的超时时间

        // Only one ACK timer runs at a time; an older one is cancelled before the new one is
        // scheduled.
        if (ackTimer != null) {
            ackTimer.cancel();
            ackTimer = null;
        }
        ackTimer = new Timer();
        ackTimer.schedule(new AckTimeoutTask(BluetoothCommManager.this), ackTimeout);
        //添加取消exchangeData命令
        exchangeData2(new BluetoothFrame((byte) 67, null));

        // The cancel is a frame of code 67 with no payload, sent while openLock is still held.
        openLock.unlock();
		return ret;
	}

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
		// Opening closeCondition wakes any thread waiting in exchangeData, so a close never leaves
		// an exchange blocked.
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
        
        // abort comes before interrupt, and the field is cleared first so no other code reaches
        // the thread being stopped.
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
        // Waits at most 3 s for the ACL disconnect broadcast to open the signal, then 100 ms more.
        aclDisconnectSignal.block(3000);
        
        //wait 100 more milliseconds
        try {
			Thread.sleep(100);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
        
        // Resetting the signal here makes the next close wait for a fresh broadcast instead of
        // passing straight through.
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
        
        // An unfinished download is ended and downloadCondition opened, so a downLoad waiting up
        // to 10 s returns at once; it then sees DOWNLOAD_END and reports through the default error
        // path.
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
		// A close that took under 2 s gets an extra 1000 ms; for example, a broadcast after 500 ms
		// makes the call last about 1.6 s. A close that hit the full 3 s wait gets no extra time.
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
	 * Same teardown as closeDevice; the calibration loop calls this before every attempt. Both are
	 * synchronized and also take openLock.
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
	 * Results are never returned: each outcome starts its own notifier thread, which reports
	 * through the callback.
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
        
        // Only one download at a time; a call made while downloadFlag is set gets the busy
        // notifier.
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
            // The handshake is the single byte 0x80, sent with a 2000 ms limit.
            sendBuffer.add(Byte.valueOf((byte) 0x80));	// 装载80H
            downloadAborted = false;
            downloadEnded = true;
            downloadIndex = 0;
            for (i = 0; i < downloadRcvData.length; i++) {	// 将接收数组清0
				downloadRcvData[i] = 0;
			}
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
			// Waits at most 10 s for the receive side to set downloadState and open the condition.
			downloadCondition.block(10000);
            // Closed right after waking, so the next wait needs a new open().
            downloadCondition.close();
            Logger.d(TAG, "downLoad-6-:mDownLoadCondition close");
            Logger.d(TAG, "downLoad-7-:mDownloadState=" + downloadState);
            if (downloadState == DownloadState.DOWNLOAD_RECEIVE) {
				// At least two reply bytes are needed to check the header.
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
					// The mask is needed because bytes are signed: 0x80 read from a byte is -128,
					// and only (b & 0xFF) compares equal to 0x80.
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
				case DOWNLOAD_NO_COMMAND:
					Logger.e(TAG,
							"downLoad-8-:old protocal");
					// No reply to the handshake command sends the file by the old protocol, per
					// the log above.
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
	 * Blocks the caller until closeCondition is opened. Returns -2 when not connected, -3 while
	 * downloading, -1 when an exchange is already running, otherwise 0.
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

        if (closing == false) {
            scanStarted = true;
            exchangeStartTime = System.currentTimeMillis();
            Logger.d(TAG, "Enter Sending!");

            // 处于发送状态
            closing = true;
            setPendingCount(3);
            // Every element must be a Byte: any other type throws ClassCastException, and a null
            // element throws NullPointerException on unboxing.
            sendBuf = new byte[data.size()];
            for (int i = 0; i <data.size(); i++) {
            	sendBuf[i] = (Byte) data.get(i);
			}
            // Integer division gives one extra second per full 3072 bytes: 3000 bytes get 1500 ms,
            // 5000 bytes get 2500 ms, 7000 bytes get 3500 ms.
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
                // The reply timeout is the larger of the caller's timeout and the ACK timeout, so
                // a small or zero timeout still waits at least the ACK time.
                exchangeTimeout = timeout;
            } else {
                exchangeTimeout = ackTimeout;
            }

            // 若处于下载状态，则不能启动回复超时
            if (downloadEnded == true) {
                // The reply timer is armed only when downloadEnded is true.
                if (ackTimer2 != null) {
                    ackTimer2.cancel();
                    ackTimer2 = null;
                }
                ackTimer2 = new Timer();
                ackTimer2.schedule(new ExchangeTimeoutTask(BluetoothCommManager.this), exchangeTimeout);
            }

            sendFrame = new BluetoothFrame((byte) 68, data);
            exchangeData2(sendFrame);
            // The condition is closed before openLock is released, so the wait below ends only on
            // an open() that comes after this point, such as the one in closeDevice or
            // closeResource.
            closeCondition.close();
            openLock.unlock();
            Logger.d(TAG, "mSendFrameBlockConditione block");
	        // There is no time limit on this wait; it ends only when closeCondition is opened.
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
	 * Same flow as the two-argument exchangeData, but it also stores cb as the callback for this
	 * exchange.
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

        if (closing == false) {
            scanStarted = true;
            exchangeStartTime = System.currentTimeMillis();
            callback = cb;
            Logger.d(TAG, "Enter Sending!");

            // 处于发送状态
            closing = true;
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
	 * Does nothing unless discovery was started. It cancels an active scan, posts message 1 to
	 * discoveryHandler, and unregisters the receiver from searchContext.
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
    				// Posted only when the adapter was still discovering at the moment of the
    				// cancel.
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

    public static final int ERROR_DOWNLOADING_STATE = -7;
    static Context appContext;
    public static final int CODE_H = -11;
    public static final int ERROR_EXCHANGING = -4;
    //graceful close semaphore
    static ConditionVariable aclDisconnectSignal = new ConditionVariable();
    static boolean connectStateReceiverRegistered = false;
	static Handler commHandler = null;
    static boolean closing2 = false;
  	static BluetoothDevice connectedDevice = null;
    /** 参数号 */
    static short defaultParamNumber = -1;
    static short defaultParamValue = -1;
    static short defaultParamExtra = -1;
    static BroadcastReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
	SetupConnectionThread setupConnectionThread;
	ConnectionMonitor connectionMonitor;
    Lock openLock = null;
    Lock stateLock = null;
    boolean connected = false;
    boolean closing = false;
    // 数据收发过程中涉及的相关定时器和变量
    int ackRetryCount = 0;
    long ackTimeout = 1000L;
    private long exchangeTimeout = 5000L;
    CommunicationCallBack callback = null;
    HandlerThread broadcastThread2 = null;
    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
    Handler readHandler = null;
    // 关闭的同步控制变量
    ConditionVariable closeCondition = null;
    BluetoothFrame sendFrame = null;
    boolean deviceReady = false;
    boolean cancelRequested = false;
    boolean closeRequested = false;
    Timer ackTimer = null;
	Timer ackTimer2 = null;
	long exchangeStartTime = 0L;
    int communicationMode = -1;
    boolean scanStarted;
    boolean scanTimedOut;
    private Timer scanTimeoutTimer;
    private boolean downloadEnded;
    boolean userBreak;
    boolean abortRequested;
    int lastError;
    Context searchContext;
	DiscoveryState discoveryState;
    BluetoothAdapter defaultAdapter;
    private DiscoveryHandler discoveryHandler;
    final BroadcastReceiver discoveryReceiver;
    private List sendBuffer;
    ConditionVariable downloadCondition;
    byte downloadRcvData[];
    int downloadIndex;
    boolean downloadFlag;
    boolean downloadAborted;
    DownloadCallback activeCallback;
    DownloadCallback callback2;
    private boolean downloadCancelled2;
    DownloadState downloadState;
    CalibrateCallBack calibrateCallBack;
    private String calibrateMessage;
    double calibrateProgress;
    double calibrateTotal;
    BluetoothCommParam currentCommParam;
    boolean calibrating;
    private boolean calibrateStopped;

}
