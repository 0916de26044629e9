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
import android.util.Log;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothCommManager extends CommunicationManagerBase
{
	public static final int CODE_G=-5;
	public static final int ERROR_ABORTED=-8;
	
	Lock openLock=null;
	Lock stateLock=null;
	private BluetoothAdapter bluetoothAdapter;
	static Context appContext;
	boolean connected=false;
	
	boolean closing=false;
	SetupConnectionThread setupConnectionThread;
	boolean setupConnectionSuccess=false;
	ConditionVariable connectCondition=null;
	ConditionVariable pairCondition=null;
	private HandlerThread broadcastThread=null;
	private Handler broadcastHandler=null;
	
	HandlerThread broadcastThread2=null;
	private Handler broadcastHandlerConnect=null;
	boolean setupFailed=false;
	static boolean connectStateReceiverRegistered=false;
	boolean isBondedBefore=false;
	boolean ackReceived=false;
	
	boolean isOpening=false;
	boolean ackSent=false;
	short ack_TXID=-1;
	CtrlThread ctrlThread=null;
	UnpackDataThread unpackThread=null;
	ConditionVariable abortCondition=null;
	int failCount=0;
	static boolean bluetoothOpenedByApp=false;
	static boolean closing2=false;
	String connectMAC=null;
	boolean isOpenCancelled=false;
	int pairRequestCount=0;
	boolean closeRequested=false;
	int communicationMode=-1;
	boolean scanTimedOut;
	static BluetoothDevice connectedDevice =null;
	static BroadcastReceiver aclDisconnectReceiver=new AclDisconnectReceiver();
	boolean isUserBreak;
	int lastError;	 
	private Timer scanTimeoutTimer;
		
    //*********************************搜索设备***************************************************
    CommunicationManagerBase.DeviceSearchListener searchListener;
	Map deviceMap;   
    final BroadcastReceiver discoveryReceiver;
    private final BroadcastReceiver adapterStateReceiver;
    private BroadcastReceiver bluetoothPairingRequest;
    
    DiscoveryState discoveryState;
    Context searchContext;
    ConditionVariable enableCondition;
    boolean bluetoothEnabled;
    BluetoothAdapter defaultAdapter;
	/**
	 * Returns 0 once discovery has started, -4 for a null context or listener, -1 without an
	 * adapter, -2 when Bluetooth cannot be switched on and -3 when a receiver cannot be registered
	 * or startDiscovery() is refused.
	 */
	public synchronized int startDiscovery2(CommunicationManagerBase.DeviceSearchListener listener,long timeOut, Context context) 
	{
		int result=-2;
		if(context==null||listener==null){
			Log.e("BluetoothCommManager", "startDiscovery--ctx==null||dsl==null");
			result = -4;
		}else{
			// A receiver has to be unregistered through the context it was registered with, so the
			// old registration is dropped before searchContext is replaced.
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
	        isOpening=false;
	        if(null==defaultAdapter){
	        	result = -1;
	        }
	        else{	        
	        	if(!defaultAdapter.isEnabled()){
	        		Logger.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
	        		// State broadcasts are delivered on this thread's looper rather than the
	        		// caller's, so the receiver can still run while this thread blocks on
	        		// enableCondition below.
	        		HandlerThread broadcastThread=new HandlerThread("BluetoothOPThread");
	        		broadcastThread.start();
	        		Handler broadcastHandler=new Handler(broadcastThread.getLooper());
	        		try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
	        		try{
	        			// Registered before enable() so an ACTION_STATE_CHANGED sent right after
	        			// the switch-on is not missed.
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
	        		// Waits at most 10 s. close() re-arms the condition so the next call blocks
	        		// again. Whether Bluetooth came on is read from bluetoothEnabled, not from
	        		// whether the wait timed out.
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
		            // result is still -2 here, so a timeout or refused switch-on is reported as
		            // -2.
		            if (!bluetoothEnabled){
	        			return result;
	        		}
	            }
                if(defaultAdapter.isDiscovering()){
        			Logger.e("BluetoothCommManager", "startDiscovery()--is discovering, cancelDisCovery");
        			defaultAdapter.cancelDiscovery();
        		}	        	
                // Drops any earlier registration first so that repeated calls do not stack
                // registrations. If none exists the exception is only logged.
                try{
                	searchContext.unregisterReceiver(discoveryReceiver);	        				
                }catch (IllegalArgumentException e) {
                	Logger.d("BluetoothCommManager", "Receiver not registered--3--");
				} catch (Exception e) {
					Logger.d("BluetoothCommManager", "--unknown Exception catched--5--");
				}    
	     	    try {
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
				// At most one scan timeout is kept pending; an earlier one is cancelled before a
				// new Timer is made.
				if(scanTimeoutTimer!=null){
					Logger.d("BluetoothCommManager", "cancel mScanTimeoutTimer--1");
					scanTimeoutTimer.cancel();
					scanTimeoutTimer=null;
				}
				scanTimeoutTimer=new Timer();
				// timeOut is in milliseconds; a negative value makes Timer.schedule throw
				// IllegalArgumentException.
				scanTimeoutTimer.schedule(new ScanTimeoutTask(this), timeOut);	     	    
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
	
 //*********************搜索部分结束***************************************
	BluetoothDevice remoteDevice;
	int pairAttempts=0;
	byte sequenceNumber;
	ArrayList sendQueue;
	ArrayList receiveQueue;
	Object queueLock;
	FrameState frameState;
	PacketBuffer packetBuffer;
	boolean abortRequested;
	/**
	 * Every return path after openLock.lock() must call openLock.unlock(). Returns 0 when
	 * connected or already connected, -1 for an invalid address, -2 on failure, and -3 when the
	 * failure came after nearly all of the 60 s wait.
	 */
	public synchronized int openDevice2(String addr, BluetoothCommParam bluetoothParam) {
		int result = 0;
		openLock.lock();
		// An existing connection is kept as is; none of the state below is reset.
		if(true==connected){
			openLock.unlock();
			return result;
		}
		Logger.d("BluetoothCommManager", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");
		Logger.d("BluetoothCommManager", "mac=" + addr);
		Logger.d("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
		this.isOpening=true;
		CommunicationManagerBase.stopSearchDevices();
		this.connectMAC=addr;
		isOpenCancelled=false;
		failCount=0;
		pairRequestCount=0;
		communicationMode=0;
		lastError=-1;
		scanTimedOut=false;
		pairCondition=new ConditionVariable();
		pairAttempts=0;
		isUserBreak=false;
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

		// Framing state and both queues are reset under queueLock so code holding that lock never
		// sees them half cleared.
		synchronized (queueLock) {
			frameState = FrameState.STX;
			sendQueue.clear();
			receiveQueue.clear();
			packetBuffer = new PacketBuffer();
			sequenceNumber = 0;
		}

		// The address is checked only after the state above is reset. It must be six upper-case
		// hex pairs separated by colons: "00:11:22:AA:BB:CC" passes, "00:11:22:aa:bb:cc" returns
		// -1.
		if (!BluetoothAdapter.checkBluetoothAddress(addr)) {
			Logger.e("BluetoothCommManager", "tryOpenDevice--bluetooth device is not legal,"+addr);
			openLock.unlock();
			return -1;
		}
		bluetoothAdapter = defaultAdapter;
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(addr);
		remoteDevice = device;
		// The static connectedDevice is set before any connection exists and stays set on every
		// failure path below.
		connectedDevice=device;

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
				// Registered through appContext, unlike startDiscovery2, so it must also be
				// unregistered through appContext.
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
		// Unlike the local one above, this is the field, because it must outlive the pairing wait
		// and is quit only after the connect wait.
		broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		// 注册配对请求和绑定状态广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);  
		// Highest priority so this receiver gets the ordered pairing-request broadcast before
		// lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE);
		
		try {
			appContext.registerReceiver(bluetoothPairingRequest,filter,null,broadcastHandler);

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
		// The flag and aclDisconnectReceiver are static, so the disconnect receiver is registered
		// once for all instances. Any stale registration is removed first.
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
				
				// Undo in reverse: the pairing receiver and both handler threads made in this call
				// are released before returning -2.
				broadcastThread.quit();
				try{
					appContext.unregisterReceiver(bluetoothPairingRequest);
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
					appContext.unregisterReceiver(bluetoothPairingRequest);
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
		setTestBluetoothParameter(true, bluetoothParam.bluetoothParamNumber);
		setupConnectionSuccess = false; 
		setupConnectionThread = new SetupConnectionThread(this, device);
		Logger.d("BluetoothCommManager", "tryOpenDevice----cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();
		Logger.d("BluetoothCommManager", "phone model=" + Build.MODEL);
		
		// When ack_TXID is 0, bonding is skipped and the connection thread is started at once.
		if (ack_TXID == 0) {
 			Logger.d("BluetoothCommManager", "tryOpenDevice--par file indicate this phone can not pair here.");
 			setupConnectionThread.setDaemon(true);   
 			setupConnectionThread.start();			
 			setPendingCount(1);
		} else {
 			// An unbonded device is bonded first. The result is judged by the bond state after
 			// waiting, not by createBond() returning true.
 			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				isBondedBefore = false;
				try {					
					if (!ClsUtils.createBond(device.getClass(), device)) {
						Logger.e("BluetoothCommManager", "tryOpenDevice--ClsUtils.createBond fail.");
						setupConnectionThread.setDaemon(true);    
						setupConnectionThread.start();
						setPendingCount(1);
					} else
					{
						Logger.d("BluetoothCommManager", "tryOpenDevice----wait pair");
						// Waits at most 40 s; pairCondition is then cleared, so it is null for the
						// rest of this call.
						pairCondition.block(40000);
						pairCondition.close();
						pairCondition = null;
						// 当配对超时到再次搜索，不能完成配对。不能开连接，
						if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
							broadcastThread.quit();
							try{
						           appContext.unregisterReceiver(bluetoothPairingRequest);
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
								// cancel() comes first and the field is cleared before
								// interrupt(), so nothing reads the thread through the field once
								// it is being stopped.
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
					// setupConnectionThread was created before the try, so this branch only runs
					// if it was cleared meanwhile. Otherwise the connection is still tried despite
					// the bonding exception.
					if (setupConnectionThread == null) {
						Logger.e("BluetoothCommManager", "tryOpenDevice--mSetupConnectionThread=null--1--");					
							
						broadcastThread.quit();
						try{
					           appContext.unregisterReceiver(bluetoothPairingRequest);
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
				isBondedBefore = true;
				Logger.d("BluetoothCommManager", "tryOpenDevice--bonded last time, connect directly");
				setupConnectionThread.setDaemon(true);   
 				setupConnectionThread.start();
 				setPendingCount(1);
			}
		}
		// The start time lets the result tell a full timeout from an early failure.
		long now=System.currentTimeMillis();
		// Waits at most 60 s for the connection thread to report.
		connectCondition.block(60000);
		connectCondition.close();
		long diff=System.currentTimeMillis()-now;
		broadcastThread.quit();
		try{
           appContext.unregisterReceiver(bluetoothPairingRequest);
    	}	        					        
        catch (IllegalArgumentException e) {
        	Logger.e("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e) {
			Logger.d("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--15--");
		}  
		if (setupConnectionSuccess) {			
			// A user break that arrived while connecting wins over success: resources are closed
			// and -2 is returned.
			if (isUserBreak) {
				Logger.e("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
				closeResourceInner();
				openLock.unlock();
				return -2; 
			}
			Logger.e("BluetoothCommManager", "tryOpenDevice--creat CtrlThread");
			// Both worker threads are started before connected is set, so nothing sees connected
			// == true without them.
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
			connected = true;
			closing = false;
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
			
			// Failure path: the disconnect receiver is removed and, if a connection thread exists,
			// a BreakOpenThread is started and waited for at most 10 s before that thread is
			// interrupted.
			setupFailed = true;
			setPendingCount(0);
			if (setupConnectionThread != null) {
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
			// A wait that returned after 60000 ms (over 59000) gives -3; a failure reported after
			// 5000 ms gives -2.
			openLock.unlock();	
			// 等待接近超时则视为连接超时
			if(diff > 59000)	
				return -3;
			else
				return -2;
		}		
	}
}
