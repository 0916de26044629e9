/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.BasicReaderListeners (outside code, absent
 * from the project): the listener of each reader call, nested. Written from AbstractReader and
 * LandiMPos; PowerUpICCardListener is the project's own (formerly the top-level file
 * BasicReaderListeners$PowerUpICCardListener.java). The success callbacks the project never names
 * follow its on...Succ pattern; the listeners no call answers declare only onError.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

public final class BasicReaderListeners {

	/** The kinds of card waitingCard waits for, and how the card came. */
	public enum WaitCardType {
		MAGNETIC_CARD, INSERT_IC_CARD, MAGNETIC_IC_CARD
	}

	public interface OpenDeviceListener {
		void openSucc();

		void openFail();
	}

	public interface CloseDeviceListener {
		void closeSucc();
	}

	public interface SendListener {
		void sendSucc();

		/** errorCode: 16 without a link, 18 when the exchange failed */
		void sendFail(int errorCode);
	}

	/** IC power up listener */
	public interface PowerUpICCardListener extends OnErrorListener {

		/** When the powerup succeeded, A callback function  */
		void onPowerUpICCardSucc();
	}

	public interface AddAidListener extends OnErrorListener {
		void onAddAidSucc();
	}

	public interface AddPubKeyListener extends OnErrorListener {
		void onAddPubKeySucc();
	}

	public interface CalcMacListener extends OnErrorListener {
		void onCalcMacSucc(byte[] mac);
	}

	public interface ClearAidsListener extends OnErrorListener {
		void onClearAidsSucc();
	}

	public interface ClearPubKeysListener extends OnErrorListener {
		void onClearPubKeysSucc();
	}

	public interface ConfigDolListener extends OnErrorListener {
		void onConfigDolSucc();
	}

	public interface DeleteAllOfflineFlowListener extends OnErrorListener {
		void onDeleteAllOfflineFlowSucc();
	}

	public interface DeleteOfflineFlowListener extends OnErrorListener {
		void onDeleteOfflineFlowSucc();
	}

	public interface DisplayLinesListener extends OnErrorListener {
		void onDisplayLinesSucc();
	}

	public interface EMVCompleteListener extends OnErrorListener {
		void onEMVCompleteSucc(MPosEMVCompleteResult result);
	}

	public interface EMVContinueTradeListener extends OnErrorListener {
		void onEMVContinueTradeSucc(MPosEMVContinueTradeResult result);
	}

	public interface EMVProcessListener extends OnErrorListener {
		void onEMVProcessSucc(MPosEMVProcessResult result);
	}

	public interface EMVStopListener extends OnErrorListener {
		void onEMVStopSucc();
	}

	public interface EnterFirmwareUpdateModeListener extends OnErrorListener {
		void onEnterFirmwareUpdateModeSucc();
	}

	public interface GetDateTimeListener extends OnErrorListener {
		/** dateTime: yyyyMMddHHmmss */
		void onGetDateTimeSucc(String dateTime);
	}

	public interface GetDeviceCapabilityListener extends OnErrorListener {
		/** cardTypes: the cards the reader can read */
		void onGetDeviceCapabilitySucc(WaitCardType cardTypes);
	}

	public interface GetDeviceElectricityListener extends OnErrorListener {
		/** percent: battery charge, 0-100 */
		void onGetDeviceElectricitySucc(int percent);
	}

	public interface GetDeviceInfoListener extends OnErrorListener {
		void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);
	}

	public interface GetOfflineFlowNumListener extends OnErrorListener {
		void onGetOfflineFlowNumSucc(int count);
	}

	public interface GetPANCipherListener extends OnErrorListener {
		void onGetPANCipherSucc(byte[] panCipher);
	}

	public interface GetPANListener extends OnErrorListener {
		void onGetPANSucc(String pan);
	}

	public interface GetTrackDataCipherListener extends OnErrorListener {
		void onGetTrackDataCipherSucc(byte[] track2Cipher);
	}

	public interface GetTrackDataPlainListener extends OnErrorListener {
		void onGetTrackDataPlainSucc(String track2);
	}

	public interface GetUserDataListener extends OnErrorListener {
		void onGetUserDataSucc(String userData);
	}

	public interface InputPinListener extends OnErrorListener {
		void onInputPinSucc(byte[] encryptedPin);
	}

	public interface LoadMacKeyListener extends OnErrorListener {
		void onLoadMacKeySucc();
	}

	public interface LoadMasterKeyListener extends OnErrorListener {
		void onLoadMasterKeySucc();
	}

	public interface LoadPinKeyListener extends OnErrorListener {
		void onLoadPinKeySucc();
	}

	public interface LoadSessionKeyListener extends OnErrorListener {
		void onLoadSessionKeySucc();
	}

	public interface LoadTrackKeyListener extends OnErrorListener {
		void onLoadTrackKeySucc();
	}

	public interface PowerDownICCardListener extends OnErrorListener {
		void onPowerDownICCardSucc();
	}

	public interface PrintListener extends OnErrorListener {
		void onPrintSucc();
	}

	public interface QpbocStartListener extends OnErrorListener {
		/** icCardData: the card's data (BER-TLV) of the offline-approved trade */
		void onQpbocStartSucc(byte[] icCardData);
	}

	public interface QuerryKeyInfoListener extends OnErrorListener {
		/** masterKeyIndexes: the indexes of the master keys loaded */
		void onQuerryKeyInfoSucc(byte[] masterKeyIndexes);
	}

	public interface ReadOfflineFlowListener extends OnErrorListener {
		void onReadOfflineFlowSucc(byte[] flow);
	}

	public interface SendAPDUListener extends OnErrorListener {
		void onSendAPDUSucc(byte[] response);
	}

	public interface SetUserDataListener extends OnErrorListener {
		void onSetUserDataSucc();
	}

	public interface StartEmvTradeListener extends OnErrorListener {
		void onStartEmvTradeSucc(MPosSelectApplicationResult result);
	}

	public interface WaitingCardListener extends OnErrorListener {
		/** cardType: how the card was presented */
		void onWaitingCardSucc(WaitCardType cardType);
	}

	// Listeners of calls the project does not make.
	public interface ResetDeviceListener extends OnErrorListener {
	}

	public interface SetDateTimeListener extends OnErrorListener {
	}

	public interface SetTerminalInfoListener extends OnErrorListener {
	}

	public interface TestCommunicationLinkListener extends OnErrorListener {
	}

	public interface CheckICCardOnListener extends OnErrorListener {
	}

	public interface WaitingCardUnplugListener extends OnErrorListener {
	}

	public interface ClearScreenAndBackLightOffListener extends OnErrorListener {
	}

	public interface SetBackLightLevelListener extends OnErrorListener {
	}

	public interface BackLightOffListener extends OnErrorListener {
	}

	public interface BackLightOnListener extends OnErrorListener {
	}

	public interface ClearScreenListener extends OnErrorListener {
	}

	public interface BeepListener extends OnErrorListener {
	}

	public interface LightOnListener extends OnErrorListener {
	}

	public interface LightOffListener extends OnErrorListener {
	}

	public interface WriteReversalListener extends OnErrorListener {
	}

	public interface ReadReversalListener extends OnErrorListener {
	}

	public interface ClearReversalListener extends OnErrorListener {
	}

	public interface DeleteAidListener extends OnErrorListener {
	}

	public interface RequestRSAPinListener extends OnErrorListener {
	}

	public interface LoadX509CrtListener extends OnErrorListener {
	}

	public interface DeletePubKeyListener extends OnErrorListener {
	}

	public interface SetTLVListener extends OnErrorListener {
	}

	public interface GetDolDataListener extends OnErrorListener {
	}

	public interface FinalSelectListener extends OnErrorListener {
	}

	public interface AcquireTerminalAuthenDataListener extends OnErrorListener {
	}

	public interface DispatchServerAuthenDataListener extends OnErrorListener {
	}

	public interface AcquireKeyLoadRequestDataListener extends OnErrorListener {
	}

	public interface UpdateMasterKeyListener extends OnErrorListener {
	}

	public interface GetDeviceKeyBoardListener extends OnErrorListener {
	}

	public interface GetTaximeterDataListener extends OnErrorListener {
	}

	public interface CancelTradeListener extends OnErrorListener {
	}

	public interface CreateKeyPairListtener extends OnErrorListener {
	}

	public interface GetCipherDataListener extends OnErrorListener {
	}

	public interface WaitForInputDataListener extends OnErrorListener {
	}
}
