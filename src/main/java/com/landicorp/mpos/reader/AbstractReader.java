/*
 * Base for a card-reader driver that moves all device input and output onto one background thread
 * and delivers results on the main thread. init creates a worker HandlerThread, a ReaderHandler
 * bound to its looper, a ReaderCallback and a Handler on the main looper. The public methods turn
 * each request into a Message that ReaderHandler runs against the shared communicationManager. A
 * command travels from ByteSerializable.toBytes through sendBytes as a boxed List<Byte> message to
 * exchangeData, and the callback reposts device events to the abstract hooks on the main thread.
 * init must run before open, close or send calls, since they dereference handler, and release
 * undoes it.
 */
package com.landicorp.mpos.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.bluetooth.comm.api.Logger;
import com.landicorp.mpos.reader.model.MPosContext;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * All communication commands contained herein, all functional instructions
 *
 */
public abstract class AbstractReader {
	private static final String LOG_TAG = "AbstractReader";
	/**
	 * 20 seconds in milliseconds. Only sendCommand uses it, and the field is not final.
	 */
	private static int DEFAULT_TIMEOUT = 20 * 1000;
	/**
	 * Starting value of timeout, and the value init resets it to.
	 */
	protected static final long DEFAULT_LONG_VALUE = 0L;

	/**
	 * Worker thread whose looper runs ReaderHandler. It is created and started in init, and
	 * release quits its looper.
	 */
	private HandlerThread handlerThread = null;
	/**
	 * ReaderHandler on the worker thread, which receives every queued device operation. It is null
	 * before init and after release, so openDevice, closeDevice and sendBytes would throw a
	 * NullPointerException then.
	 */
	private Handler handler = null;
	/**
	 * Package-private so that ReaderCallback and ReaderHandler can post listener and hook calls
	 * onto the main thread.
	 */
	Handler mainHandler = null;
	// Time-out time
	protected long timeout = DEFAULT_LONG_VALUE;
	/**
	 * Read by ReaderCallback and ReaderHandler to log hex dumps of sent and received bytes.
	 */
	protected boolean debugEnabled = false;


	/**
	 * Each listener field holds the callback for one operation. openDeviceListener is replaced on
	 * every open call, and ReaderHandler reads it when the open finishes, so only the latest
	 * caller is told the result.
	 */
	protected BasicReaderListeners.OpenDeviceListener openDeviceListener;
	protected BasicReaderListeners.CloseDeviceListener closeDeviceListener;
	protected BasicReaderListeners.ResetDeviceListener resetDeviceListener;
	/**
	 * Set by sendBytesWithListener and read by ReaderHandler for MSG_SEND_WITH_LISTENER.
	 */
	protected BasicReaderListeners.SendListener sendListener;
	protected BasicReaderListeners.GetDeviceCapabilityListener getDeviceCapabilityListener;
	protected BasicReaderListeners.GetDateTimeListener getDateTimeListener;
	protected BasicReaderListeners.SetDateTimeListener setDateTimeListener;
	protected BasicReaderListeners.GetDeviceInfoListener getDeviceInfoListener;
	protected BasicReaderListeners.SetTerminalInfoListener setTerminalInfoListener;
	
	protected BasicReaderListeners.TestCommunicationLinkListener testCommunicationLinkListener;
	protected BasicReaderListeners.CheckICCardOnListener checkICCardOnListener;
	protected BasicReaderListeners.WaitingCardListener waitingCardListener;
	protected BasicReaderListeners.WaitingCardUnplugListener waitingCardUnplugListener;
	protected BasicReaderListeners.PowerUpICCardListener powerUpICCardListener;
	protected BasicReaderListeners.PowerDownICCardListener powerDownICCardListener;
	protected BasicReaderListeners.SendAPDUListener sendAPDUListener;
	protected BasicReaderListeners.ClearScreenAndBackLightOffListener clearScreenAndBackLightOffListener;
	protected BasicReaderListeners.SetBackLightLevelListener setBackLightLevelListener;
	protected BasicReaderListeners.BackLightOffListener backLightOffListener;
	protected BasicReaderListeners.BackLightOnListener backLightOnListener;
	protected BasicReaderListeners.ClearScreenListener clearScreenListener;
	protected BasicReaderListeners.DisplayLinesListener displayLinesListener;
	protected BasicReaderListeners.BeepListener beepListener;
	protected BasicReaderListeners.LightOnListener lightOnListener;
	protected BasicReaderListeners.LightOffListener lightOffListener;
	protected BasicReaderListeners.GetDeviceElectricityListener getDeviceElectricityListener;
	
	protected BasicReaderListeners.PrintListener printListener;
	
	protected BasicReaderListeners.WriteReversalListener writeReversalListener;
	protected BasicReaderListeners.ReadReversalListener readReversalListener;
	protected BasicReaderListeners.ClearReversalListener clearReversalListener;
	
	protected BasicReaderListeners.AddAidListener addAidListener;
	protected BasicReaderListeners.ClearAidsListener clearAidsListener;
	protected BasicReaderListeners.DeleteAidListener deleteAidListener;
	protected BasicReaderListeners.RequestRSAPinListener requestRSAPinListener;
	protected BasicReaderListeners.LoadX509CrtListener loadX509CrtListener;
	protected BasicReaderListeners.AddPubKeyListener addPubKeyListener;
	protected BasicReaderListeners.ClearPubKeysListener clearPubKeysListener;
	protected BasicReaderListeners.DeletePubKeyListener deletePubKeyListener;
	protected BasicReaderListeners.SetTLVListener setTLVListener;
	protected BasicReaderListeners.ConfigDolListener configDolListener;
	
	protected BasicReaderListeners.GetDolDataListener getDolDataListener;
	protected BasicReaderListeners.StartEmvTradeListener startEmvTradeListener;
	
	protected BasicReaderListeners.FinalSelectListener finalSelectListener;
	protected BasicReaderListeners.EMVProcessListener emvProcessListener;
	protected BasicReaderListeners.EMVContinueTradeListener emvContinueTradeListener;
	protected BasicReaderListeners.EMVCompleteListener emvCompleteListener;
	protected BasicReaderListeners.EMVStopListener emvStopListener;
	
	protected BasicReaderListeners.LoadPinKeyListener loadPinKeyListener;
	protected BasicReaderListeners.LoadMacKeyListener loadMacKeyListener;
	protected BasicReaderListeners.LoadTrackKeyListener loadTrackKeyListener;
	protected BasicReaderListeners.LoadSessionKeyListener loadSessionKeyListener;
	protected BasicReaderListeners.CalcMacListener calcMacListener;
	protected BasicReaderListeners.InputPinListener inputPinListener;
	
	protected BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener;
	protected BasicReaderListeners.GetTrackDataPlainListener getTrackDataPlainListener;
	protected BasicReaderListeners.GetPANCipherListener getPANCipherListener;
	protected BasicReaderListeners.GetPANListener getPANListener;
	protected BasicReaderListeners.QuerryKeyInfoListener queryKeyInfoListener;
	protected BasicReaderListeners.AcquireTerminalAuthenDataListener acquireTerminalAuthenDataListener;
	protected BasicReaderListeners.DispatchServerAuthenDataListener dispatchServerAuthenDataListener;
	protected BasicReaderListeners.AcquireKeyLoadRequestDataListener acquireKeyLoadRequestDataListener;
	protected BasicReaderListeners.UpdateMasterKeyListener updateMasterKeyListener;
	protected BasicReaderListeners.EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener;
	protected BasicReaderListeners.GetDeviceKeyBoardListener getDeviceKeyBoardListener;
	protected BasicReaderListeners.SetUserDataListener setUserDataListener;	
	protected BasicReaderListeners.GetUserDataListener getUserDataListener;
	protected BasicReaderListeners.GetTaximeterDataListener getTaximeterDataListener;
	protected BasicReaderListeners.LoadMasterKeyListener loadMasterKeyListener;
	
	protected BasicReaderListeners.QpbocStartListener qpbocStartListener;
	protected BasicReaderListeners.ReadOfflineFlowListener readOfflineFlowListener;
	protected BasicReaderListeners.GetOfflineFlowNumListener getOfflineFlowNumListener;
	protected BasicReaderListeners.DeleteOfflineFlowListener deleteOfflineFlowListener;
	protected BasicReaderListeners.DeleteAllOfflineFlowListener deleteAllOfflineFlowListener;
	protected BasicReaderListeners.CancelTradeListener cancelTradeListener;
	/**
	 * Created in init and handed to exchangeData and to the duplex open, so that device events
	 * reach the abstract hooks.
	 */
	protected ReaderCallback callback;
	protected BasicReaderListeners.CreateKeyPairListtener createKeyPairListener;
	protected BasicReaderListeners.GetCipherDataListener getCipherDataListener;
	protected BasicReaderListeners.WaitForInputDataListener waitForInputDataListener;
	private Context context;
	/**
	 * Package-private so that ReaderHandler can use it directly. openDevice and openWithMode set
	 * it from the device channel, and setCommunicationManager can replace it.
	 */
	CommunicationManagerBase communicationManager;

	/**
	 *
	 * initialization
	 *
	 * @param cext Context
	 */
	public synchronized void init(Context cext){
		this.context = cext;
		handlerThread = new HandlerThread("CommunicationWithDeviceThread");
		// The thread must be started before getLooper, because getLooper returns null for a thread
		// that has not been started.
		handlerThread.start();
		callback = new ReaderCallback(this);
		handler = new ReaderHandler(this, handlerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());

		// Each init resets any timeout set earlier back to 0.
		timeout = DEFAULT_LONG_VALUE;
		MPosContext.setContext(cext);
	}

	/**
	 *  Destroyed object
	 */
	public synchronized void release(){
		// Requires a prior init, because handlerThread is null before it. Quitting the looper
		// drops any messages not yet handled. Afterwards downloadFile and cancelExchange do
		// nothing, while the other queued calls throw until init runs again.
		handlerThread.getLooper().quit();
		handler = null;
		mainHandler = null;
		context = null;
	}

	/**
	 * override this method to report error
	 *
	 * @param errorCode Error code
	 * @param errorDsc  Error description
	 */
	protected abstract void reportError(int errorCode, String errorDsc);

	/**
	 * Set the output timeout time
	 */
	protected void setTimeout(long timeout) {
		// Only stores the value for getTimeout. sendCommand passes DEFAULT_TIMEOUT instead of this
		// field.
		this.timeout = timeout;
	}

	/**
	 * Send the command set
	 */
	protected void sendCommand(ByteSerializable bs) {
		// Serializes the command and queues it with a 20000 ms timeout. Any exception, such as one
		// from toBytes or from a null handler before init, is caught and reported as code 22 on
		// the calling thread rather than the main thread.
		try {
			this.sendCommandWithTimeout(bs, DEFAULT_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();

			reportError(22, MPosResultCode.getDescription(22));
		}
	}


	/** Any command set interface inherited */
	protected abstract CommandSet getCommandSet();


	/**
	 * Unlike sendCommand, this does not catch exceptions, so errors from toBytes or from queuing
	 * reach the caller.
	 */
	protected void sendCommandWithTimeout(ByteSerializable bs, int timeoutMilliseconds) {
		this.sendBytes(bs.toBytes(), timeoutMilliseconds);
	}

	/**
	 * Called on the main thread with the bytes ReaderCallback.onProgress receives.
	 */
	protected abstract void handleSentData(byte[] bytes);

	/**
	 * Called on the main thread with each reply that ReaderCallback.onReceive gets from the
	 * device.
	 */
	protected abstract void handleReceivedData(byte[] bytes);

	/**
	 * Called on the main thread when the link reports that a send completed.
	 */
	protected abstract void onSendOk();

	/**
	 * Called on the main thread when the link reports that an exchange timed out.
	 */
	protected abstract void onTimeout();

	protected void setCallback(ReaderCallback cic){
		callback = cic;
	}
	
	/**
	 * Replaces the target of every later queued operation. Messages already queued stay with the
	 * old handler.
	 */
	protected void setHandler(Handler handler){
		this.handler = handler;
	}
	
	protected void setHandlerThread(HandlerThread handt){
		handlerThread = handt;
	}
	
	protected void setContext(Context cext){
		this.context = cext;
	}
	
	protected void setMainHandler(Handler handler){
		mainHandler = handler;
	}
	
	protected void setCommunicationManager(CommunicationManagerBase commnMng) {
		this.communicationManager = commnMng;
	}
	
	protected CommunicationManagerBase getCommunicationManager(){
		return communicationManager;
	}
	
	protected ReaderCallback getCallback(){
		return callback;
	}
	
	public Context getContext(){
		return context;
	}
	
	protected HandlerThread getHandlerThread(){
		return handlerThread;
	}
	
	protected Handler getHandler(){
		return handler;
	}
	
	protected Handler getMainHandler(){
		return mainHandler;
	}
	
	protected long getTimeout(){
		return timeout;
	}
	
	/**
	 * The timeout travels in arg1 and the boxed bytes in obj. Unlike downloadFile, this does not
	 * check handler for null.
	 */
	private void sendExchangeMessage(List<Byte> data, int timeoutMilliseconds) {
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_SEND_DATA;
		msg.obj = data;
		msg.arg1 = timeoutMilliseconds;
		handler.sendMessage(msg);
	}
	
	/**
	 * The path goes in the Bundle under "filepath" and the callback in obj. The request is dropped
	 * silently if handler is null, and ReaderHandler also drops it when no communicationManager is
	 * set.
	 */
	public void downloadFile(final String file, final DownloadCallback downloadCallback){
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_DOWNLOAD_FILE;
		msg.obj= downloadCallback;

		Bundle bundle = new Bundle(); 
		bundle.putString("filepath", file);
		msg.setData(bundle);


		if (handler!=null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Open device
	 *
	 * @param dvcInfo The device information to be connected
	 */
	public synchronized void openDevice(DeviceInfo dvcInfo, final BasicReaderListeners.OpenDeviceListener openListener) {
		// The listener is stored before the message is queued, so the worker thread sees it. If
		// dvcInfo is null, communicationManager keeps its earlier value and obj stays null.
		this.openDeviceListener = openListener;

		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_OPEN_DEVICE;

		if (dvcInfo != null) {			
			// Runs on the caller's thread with the stored context, so init must already have set
			// the context.
			communicationManager = CommunicationManagerBase.getInstance(dvcInfo.getDevChannel(), this.context);
			msg.obj = dvcInfo.getIdentifier();
		}
		handler.sendMessage(msg);	
	}
	
	/**
	 * Open device with communication mode
	 *
	 * @param commnMode Mode
	 * @param dvcInfo  The device information to be connected
	 */
	public synchronized void openWithMode(CommunicationManagerBase.CommunicationMode commnMode, final DeviceInfo dvcInfo, final BasicReaderListeners.OpenDeviceListener openListener){
		this.openDeviceListener = openListener;

		Message msg = Message.obtain();

		// Message.obtain leaves what at 0, which equals MSG_OPEN_DEVICE. Any mode other than
		// duplex, including null, therefore falls back to a master-slave open.
		if (CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE == commnMode)
			msg.what = ReaderHandler.MSG_OPEN_DEVICE;
		else if (CommunicationManagerBase.CommunicationMode.MODE_DUPLEX == commnMode)
			msg.what = ReaderHandler.MSG_OPEN_DUPLEX;

		if (dvcInfo != null) {
			communicationManager = CommunicationManagerBase.getInstance(dvcInfo.getDevChannel() , this.context);
			msg.obj = dvcInfo.getIdentifier();
		}
		handler.sendMessage(msg);
	}

	/**
	 * Calls init on every use, which starts a new worker thread and replaces handler and callback
	 * before the open is queued.
	 */
	public synchronized void openWithContext(Context cext, final DeviceInfo dvcInfo, final BasicReaderListeners.OpenDeviceListener openListener) {
		this.init(cext);
		this.openDevice(dvcInfo, openListener);
	}
	
	/**
	 * Disconnect the current device
	 */
	public synchronized void closeDevice(final BasicReaderListeners.CloseDeviceListener cloDeviceListener){
		// The close is queued behind any pending messages. ReaderHandler reports closeSucc even
		// when no communicationManager is set.
		this.closeDeviceListener = cloDeviceListener;

		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_CLOSE_DEVICE;

		handler.sendMessage(msg);
	}

	/**
	 * Cancel the current trade by cancelling the running exchange
	 */
	public synchronized void cancelTrade(final BasicReaderListeners.CancelTradeListener tradeListener){
		// Stores the listener and queues a cancel of the running exchange.
		this.cancelTradeListener = tradeListener;
		cancelExchange();
	}
	
	public synchronized void searchDevices(CommunicationManagerBase.DeviceSearchListener listener, final boolean isAutoStopByFound, final boolean isAutoMatchVp, final long millisecTimeoutForStop) {

		// Runs directly on the caller's thread, not on the worker, using the stored context.
		CommunicationManagerBase.searchDevices(listener,isAutoStopByFound,isAutoMatchVp,millisecTimeoutForStop, this.context);
	}

	/**
	 * Break the opening the device
	 */
	public void breakOpenProcess() {
		// Called directly rather than queued, so it does not wait behind a MSG_OPEN_DEVICE pending
		// on the worker.
		if (communicationManager != null) {
			communicationManager.breakOpenProcess();
		}
	}
	
	/**
	 * Boxes each byte, so a 3-byte array becomes a 3-element List<Byte>. arg1 is fixed at 1 and
	 * passed as the second argument of exchangeData. The outcome is reported through sendListener
	 * as sendSucc or sendFail, not through the abstract hooks.
	 */
	public void sendBytesWithListener(final byte[] sendBytes, final BasicReaderListeners.SendListener sendListener){
		List<Byte> bytesData = new ArrayList<Byte>();
		for (int i = 0; i < sendBytes.length; i++)
			bytesData.add(Byte.valueOf(sendBytes[i]));
		
		this.sendListener = sendListener;
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_SEND_WITH_LISTENER;
		
		msg.obj = bytesData;
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	/**
	 * Judgment device is connected
	 * @return true if the device is connected
	 */
	public boolean isConnected() {
		// Without a communication manager, which exists only after an open with device info, the
		// reader counts as disconnected.
		if (communicationManager == null)
			return false;
		else
			return communicationManager.isConnected();
	}

	public void setDebugEnabled(boolean isDebugEnabled) {
		this.debugEnabled = isDebugEnabled;

		// Also turns debug output on or off in the shared Logger used by the communication
		// library.
		Logger.setDebugEnabled(this.debugEnabled);
	}

	/**
	 * Send the bytes to the device
	 *
	 * @param sendBytes Bytes to send
	 * @param timeoutMilliSeconds Timeout parameters, in ms
	 */
	protected void sendBytes(final byte[] sendBytes, int timeoutMilliSeconds) {
		// The message carries a List<Byte>, so the array is boxed here and ReaderHandler unboxes
		// it again for logging. An empty array still queues an empty exchange.
		List<Byte> bytesData = new ArrayList<Byte>();
		for (int i = 0; i < sendBytes.length; i++)
			bytesData.add(Byte.valueOf(sendBytes[i]));
		this.sendExchangeMessage(bytesData, timeoutMilliSeconds);
	}
	
	/**
	 * Stop searching for devices
	 */
	public synchronized void stopSearch(){
		CommunicationManagerBase.stopSearchDevices();
	}
	
	/**
	 * Cancel sending process
	 */
	public synchronized void cancelExchange(){
		// Queued like the other operations, so it is handled only after earlier messages on the
		// worker have finished. It is dropped silently if handler is null.
		Message msg = Message.obtain();
		msg.what = ReaderHandler.MSG_CANCEL_EXCHANGE;
		if (handler!=null) {
			handler.sendMessage(msg);
		}		
	}
}
