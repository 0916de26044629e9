/*
 * Part of the stand-in for the reader maker's BasicReader (outside code, absent from the project):
 * one answer of the reader, run on AbstractReader's main handler. ERROR gives value (an
 * MPosResultCode code) to the listener's onError; every other kind gives value to the listener's
 * success callback. A null listener gets nothing.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

class ReaderAnswer implements Runnable {
	static final int ERROR = 0;
	static final int ADD_AID = 1;
	static final int ADD_PUB_KEY = 2;
	static final int CALC_MAC = 3;
	static final int CLEAR_AIDS = 4;
	static final int CLEAR_PUB_KEYS = 5;
	static final int CONFIG_DOL = 6;
	static final int DELETE_ALL_OFFLINE_FLOW = 7;
	static final int DELETE_OFFLINE_FLOW = 8;
	static final int DISPLAY_LINES = 9;
	static final int EMV_COMPLETE = 10;
	static final int EMV_CONTINUE_TRADE = 11;
	static final int EMV_PROCESS = 12;
	static final int EMV_STOP = 13;
	static final int ENTER_FIRMWARE_UPDATE_MODE = 14;
	static final int GET_DATE_TIME = 15;
	static final int GET_DEVICE_CAPABILITY = 16;
	static final int GET_DEVICE_ELECTRICITY = 17;
	static final int GET_DEVICE_INFO = 18;
	static final int GET_OFFLINE_FLOW_NUM = 19;
	static final int GET_PAN_CIPHER = 20;
	static final int GET_PAN = 21;
	static final int GET_TRACK_DATA_CIPHER = 22;
	static final int GET_TRACK_DATA_PLAIN = 23;
	static final int GET_USER_DATA = 24;
	static final int INPUT_PIN = 25;
	static final int LOAD_MAC_KEY = 26;
	static final int LOAD_MASTER_KEY = 27;
	static final int LOAD_PIN_KEY = 28;
	static final int LOAD_SESSION_KEY = 29;
	static final int LOAD_TRACK_KEY = 30;
	static final int POWER_DOWN_IC_CARD = 31;
	static final int POWER_UP_IC_CARD = 32;
	static final int PRINT = 33;
	static final int QPBOC_START = 34;
	static final int QUERRY_KEY_INFO = 35;
	static final int READ_OFFLINE_FLOW = 36;
	static final int SEND_APDU = 37;
	static final int SET_USER_DATA = 38;
	static final int START_EMV_TRADE = 39;
	static final int WAITING_CARD = 40;

	final int kind;
	final Object listener;
	final Object value;
	/** Set once run has started. */
	volatile boolean delivered = false;

	ReaderAnswer(int kind, Object listener, Object value) {
		this.kind = kind;
		this.listener = listener;
		this.value = value;
	}

	@Override
	public void run() {
		delivered = true;
		if (listener == null) {
			return;
		}
		switch (kind) {
		case ERROR:
			int code = ((Integer) value).intValue();
			((OnErrorListener) listener).onError(code, MPosResultCode.getDescription(code));
			break;
		case ADD_AID:
			((BasicReaderListeners.AddAidListener) listener).onAddAidSucc();
			break;
		case ADD_PUB_KEY:
			((BasicReaderListeners.AddPubKeyListener) listener).onAddPubKeySucc();
			break;
		case CALC_MAC:
			((BasicReaderListeners.CalcMacListener) listener).onCalcMacSucc((byte[]) value);
			break;
		case CLEAR_AIDS:
			((BasicReaderListeners.ClearAidsListener) listener).onClearAidsSucc();
			break;
		case CLEAR_PUB_KEYS:
			((BasicReaderListeners.ClearPubKeysListener) listener).onClearPubKeysSucc();
			break;
		case CONFIG_DOL:
			((BasicReaderListeners.ConfigDolListener) listener).onConfigDolSucc();
			break;
		case DELETE_ALL_OFFLINE_FLOW:
			((BasicReaderListeners.DeleteAllOfflineFlowListener) listener).onDeleteAllOfflineFlowSucc();
			break;
		case DELETE_OFFLINE_FLOW:
			((BasicReaderListeners.DeleteOfflineFlowListener) listener).onDeleteOfflineFlowSucc();
			break;
		case DISPLAY_LINES:
			((BasicReaderListeners.DisplayLinesListener) listener).onDisplayLinesSucc();
			break;
		case EMV_COMPLETE:
			((BasicReaderListeners.EMVCompleteListener) listener).onEMVCompleteSucc((MPosEMVCompleteResult) value);
			break;
		case EMV_CONTINUE_TRADE:
			((BasicReaderListeners.EMVContinueTradeListener) listener).onEMVContinueTradeSucc((MPosEMVContinueTradeResult) value);
			break;
		case EMV_PROCESS:
			((BasicReaderListeners.EMVProcessListener) listener).onEMVProcessSucc((MPosEMVProcessResult) value);
			break;
		case EMV_STOP:
			((BasicReaderListeners.EMVStopListener) listener).onEMVStopSucc();
			break;
		case ENTER_FIRMWARE_UPDATE_MODE:
			((BasicReaderListeners.EnterFirmwareUpdateModeListener) listener).onEnterFirmwareUpdateModeSucc();
			break;
		case GET_DATE_TIME:
			((BasicReaderListeners.GetDateTimeListener) listener).onGetDateTimeSucc((String) value);
			break;
		case GET_DEVICE_CAPABILITY:
			((BasicReaderListeners.GetDeviceCapabilityListener) listener).onGetDeviceCapabilitySucc((BasicReaderListeners.WaitCardType) value);
			break;
		case GET_DEVICE_ELECTRICITY:
			((BasicReaderListeners.GetDeviceElectricityListener) listener).onGetDeviceElectricitySucc(((Integer) value).intValue());
			break;
		case GET_DEVICE_INFO:
			((BasicReaderListeners.GetDeviceInfoListener) listener).onGetDeviceInfoSucc((MPosDeviceInfo) value);
			break;
		case GET_OFFLINE_FLOW_NUM:
			((BasicReaderListeners.GetOfflineFlowNumListener) listener).onGetOfflineFlowNumSucc(((Integer) value).intValue());
			break;
		case GET_PAN_CIPHER:
			((BasicReaderListeners.GetPANCipherListener) listener).onGetPANCipherSucc((byte[]) value);
			break;
		case GET_PAN:
			((BasicReaderListeners.GetPANListener) listener).onGetPANSucc((String) value);
			break;
		case GET_TRACK_DATA_CIPHER:
			((BasicReaderListeners.GetTrackDataCipherListener) listener).onGetTrackDataCipherSucc((byte[]) value);
			break;
		case GET_TRACK_DATA_PLAIN:
			((BasicReaderListeners.GetTrackDataPlainListener) listener).onGetTrackDataPlainSucc((String) value);
			break;
		case GET_USER_DATA:
			((BasicReaderListeners.GetUserDataListener) listener).onGetUserDataSucc((String) value);
			break;
		case INPUT_PIN:
			((BasicReaderListeners.InputPinListener) listener).onInputPinSucc((byte[]) value);
			break;
		case LOAD_MAC_KEY:
			((BasicReaderListeners.LoadMacKeyListener) listener).onLoadMacKeySucc();
			break;
		case LOAD_MASTER_KEY:
			((BasicReaderListeners.LoadMasterKeyListener) listener).onLoadMasterKeySucc();
			break;
		case LOAD_PIN_KEY:
			((BasicReaderListeners.LoadPinKeyListener) listener).onLoadPinKeySucc();
			break;
		case LOAD_SESSION_KEY:
			((BasicReaderListeners.LoadSessionKeyListener) listener).onLoadSessionKeySucc();
			break;
		case LOAD_TRACK_KEY:
			((BasicReaderListeners.LoadTrackKeyListener) listener).onLoadTrackKeySucc();
			break;
		case POWER_DOWN_IC_CARD:
			((BasicReaderListeners.PowerDownICCardListener) listener).onPowerDownICCardSucc();
			break;
		case POWER_UP_IC_CARD:
			((BasicReaderListeners.PowerUpICCardListener) listener).onPowerUpICCardSucc();
			break;
		case PRINT:
			((BasicReaderListeners.PrintListener) listener).onPrintSucc();
			break;
		case QPBOC_START:
			((BasicReaderListeners.QpbocStartListener) listener).onQpbocStartSucc((byte[]) value);
			break;
		case QUERRY_KEY_INFO:
			((BasicReaderListeners.QuerryKeyInfoListener) listener).onQuerryKeyInfoSucc((byte[]) value);
			break;
		case READ_OFFLINE_FLOW:
			((BasicReaderListeners.ReadOfflineFlowListener) listener).onReadOfflineFlowSucc((byte[]) value);
			break;
		case SEND_APDU:
			((BasicReaderListeners.SendAPDUListener) listener).onSendAPDUSucc((byte[]) value);
			break;
		case SET_USER_DATA:
			((BasicReaderListeners.SetUserDataListener) listener).onSetUserDataSucc();
			break;
		case START_EMV_TRADE:
			((BasicReaderListeners.StartEmvTradeListener) listener).onStartEmvTradeSucc((MPosSelectApplicationResult) value);
			break;
		case WAITING_CARD:
			((BasicReaderListeners.WaitingCardListener) listener).onWaitingCardSucc((BasicReaderListeners.WaitCardType) value);
			break;
		}
	}
}
