/*
 * Runs on the worker thread and carries out each queued reader operation against
 * reader.communicationManager, chosen by msg.what. AbstractReader builds the messages and this
 * class reads the listeners and flags stored on it. Results go back on the main thread through
 * reader.mainHandler, either to the stored listeners or to reportError.
 */
package com.landicorp.mpos.reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.List;

class ReaderHandler extends Handler{
	/**
	 * MSG_OPEN_DEVICE is 0, the default what of Message.obtain, so openWithMode falls back to it
	 * when what is left unset.
	 */
	public static final int MSG_OPEN_DEVICE = 0;
	public static final int MSG_CLOSE_DEVICE = 1;
	public static final int MSG_SEND_DATA = 2;
	public static final int MSG_DOWNLOAD_FILE = 3;
	public static final int MSG_CANCEL_EXCHANGE = 4;
	public static final int MSG_OPEN_DUPLEX = 5;
	public static final int MSG_SEND_WITH_LISTENER = 6;	
	final AbstractReader reader;
	
	public ReaderHandler(AbstractReader abstractReader, Looper looper) {
		super(looper);
		reader = abstractReader;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// A what value outside these cases is ignored.
		switch (msg.what) {
		case MSG_OPEN_DEVICE:
			// With no manager, the open is not attempted and openFail is reported if a listener is
			// set.
			if (reader.communicationManager == null) {
				// no device reference is null
				if (reader.openDeviceListener != null)
					reader.mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							reader.openDeviceListener.openFail();
						}
					});
			} else {
				
				// A return of 0 means the open succeeded, and any other value is reported as
				// openFail. The listener is read again inside run, so the listener present when
				// the Runnable runs is the one notified.
				if (reader.communicationManager.openDevice((String)msg.obj) == 0) {// 打开设备成功
					if (reader.openDeviceListener != null)
						reader.mainHandler.post(new Runnable() {
						
							@Override
							public void run() {
								reader.openDeviceListener.openSucc();
							}
						});
				}else {
					if (reader.openDeviceListener != null)
						reader.mainHandler.post(new Runnable() {
					
							@Override
							public void run() {
								reader.openDeviceListener.openFail();
							}
						});
				}				
			}
			break;
		case MSG_CLOSE_DEVICE:
			// The close result is not checked, so closeSucc is posted whether or not a manager
			// existed.
			if (reader.communicationManager != null)
				reader.communicationManager.closeDevice();
			if (reader.closeDeviceListener != null)
				reader.mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						reader.closeDeviceListener.closeSucc();
					}
				});
			break;
		case MSG_SEND_DATA:
			// Converted to an array only for the debug log. exchangeData receives the original
			// list.
			byte[] dataArrayBytes = StringUtil.ByteList2byteArray((List<Byte>) msg.obj);
			
			if(reader.debugEnabled)
				Log.d("AbstractReader", "Send Data 2 M35:" + com.landicorp.mpos.util.StringUtil.bytesToHexString(dataArrayBytes, dataArrayBytes.length));
		
			// Code 16 is reported when no manager has been opened, and return ends handling of
			// this message.
			if (reader.communicationManager == null) {
				reader.mainHandler.post(new Runnable() {					
					@Override
					public void run() {
						reader.reportError(16, MPosResultCode.getDescription(16));
					}
				});
				
				return;
			}
			int ret = 0;
			// Passing reader.callback routes the device's replies, progress and timeout to the
			// AbstractReader hooks. A nonzero return is reported as code 18.
			if (reader.communicationManager != null)
				ret = reader.communicationManager.exchangeData((List<Byte>) msg.obj, msg.arg1, reader.callback);
			if (ret != 0) {
				reader.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						reader.reportError(18, MPosResultCode.getDescription(18));
					}
				});
				return;
			}
			break;
		case MSG_CANCEL_EXCHANGE:
			if(reader.communicationManager != null){
				reader.communicationManager.cancelExchange();
			}
			break;
		case MSG_DOWNLOAD_FILE:
			// The path comes from the "filepath" Bundle entry and the callback from obj. Without a
			// manager nothing happens and the callback is never called.
			String file = msg.getData().getString("filepath");
			if(reader.communicationManager != null){
				reader.communicationManager.downLoad(file, (DownloadCallback)msg.obj);
			}
			break;
		case MSG_OPEN_DUPLEX:
			if (reader.communicationManager == null) {
				// no device reference is null
				if (reader.openDeviceListener != null)
					reader.mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							reader.openDeviceListener.openFail();
						}
					});
			} else {
				
				// The duplex open registers reader.callback with the link, and a return of 0 is
				// reported as openSucc.
				if (reader.communicationManager.openDevice((String)msg.obj, reader.callback, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) == 0) {//打开设备成功
					if (reader.openDeviceListener != null)
						reader.mainHandler.post(new Runnable() {
						
							@Override
							public void run() {
								reader.openDeviceListener.openSucc();
							}
						});
				}else {
					if (reader.openDeviceListener != null)
						reader.mainHandler.post(new Runnable() {
					
							@Override
							public void run() {
								reader.openDeviceListener.openFail();
							}
						});
				}				
			}
			break;
		case MSG_SEND_WITH_LISTENER:
			byte[] dataArrayBytess = StringUtil.ByteList2byteArray((List<Byte>) msg.obj);
			
			if(reader.debugEnabled)
				Log.d("AbstractReader", "Send Data 2 M35:" + com.landicorp.mpos.util.StringUtil.bytesToHexString(dataArrayBytess, dataArrayBytess.length));
		
			// Sending with a listener reports through sendFail instead of reportError, using the
			// same codes, 16 and 18.
			if (reader.communicationManager == null) {
				if(reader.sendListener != null)
					reader.mainHandler.post(new Runnable() {					
						@Override
						public void run() {
							reader.sendListener.sendFail(16);
						}
					});
				return;
			}
			int rets = 0;
			if (reader.communicationManager != null)
				rets = reader.communicationManager.exchangeData((List<Byte>) msg.obj, msg.arg1);
			if (rets == 0) {
				if(reader.sendListener != null)
					reader.mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							reader.sendListener.sendSucc();
						}
					});
				
			}else{
				if(reader.sendListener != null)
					reader.mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							reader.sendListener.sendFail(18);
						}
					});
			}
			break;
		}
	}
	
	
}
