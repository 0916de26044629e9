/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.BasicReader (outside code, absent from the
 * project): a plain card reader with PIN pad, display and printer, written from the calls LandiMPos
 * makes. Each call is answered on AbstractReader's main handler (never inside the call), with values
 * worked out from the call's input; every call needs an open device, else it answers error 16.
 * The card held to the reader and the PIN its holder types are set with presentCard / typePin; the
 * default is a chip card with magnetic stripe (DEFAULT_PAN, DEFAULT_EXPIRY) and the PIN DEFAULT_PIN.
 * Keys are kept as given (8, 16 or 24 bytes) and used with triple DES; the card always asks to go
 * online (ARQC) in a contact trade, and approves offline in a contactless one unless forced online.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BasicReader extends AbstractReader {
	public static final String DEFAULT_PAN = "6214830123456789";
	/** YYMM */
	public static final String DEFAULT_EXPIRY = "3012";
	public static final String DEFAULT_PIN = "123456";
	private static final String LOG_TAG = "BasicReader";
	private static final String LIB_VERSION = "1.0-stand-in";
	/** The application on the card. */
	private static final String CARD_AID = "A000000333010101";
	private static final int BATTERY_PERCENT = 100;

	private static BasicReader instance;
	private static String cardPan = DEFAULT_PAN;
	private static String cardExpiry = DEFAULT_EXPIRY;
	private static String typedPin = DEFAULT_PIN;

	private final CommandSet commandSet = new CommandSet();
	private final SecureRandom random = new SecureRandom();
	private final List<MPosAID> aids = new ArrayList<MPosAID>();
	private final List<MPosAddPublicKeyParameter> pubKeys = new ArrayList<MPosAddPublicKeyParameter>();
	private final Map<Byte, byte[]> masterKeys = new TreeMap<Byte, byte[]>();
	private byte[] pinKey;
	private byte[] macKey;
	private byte[] trackKey;
	private byte[] sessionKey;
	private final Map<DOLType, List<String>> dols = new HashMap<DOLType, List<String>>();
	/** Data of the running EMV trade by tag (upper-case hex); empty while no trade runs. */
	private final Map<String, byte[]> trade = new TreeMap<String, byte[]>();
	/** The card's application transaction counter (tag 9F36). */
	private int transactionCounter = 0;
	private boolean iccPowered = false;
	private final UserData userData = new UserData();
	private final List<byte[]> offlineFlows = new ArrayList<byte[]>();
	/** Address of the device last opened; the reader's serial number is made from it. */
	private String deviceIdentifier;
	/** Listener of the call in progress, told of trouble the link reports. */
	private OnErrorListener currentListener;
	/** A waitingCard with no card, answered with a timeout unless cancelTrade comes first. */
	private ReaderAnswer pendingCardWait;

	public static synchronized BasicReader getInstance() {
		if (instance == null) {
			instance = new BasicReader();
		}
		return instance;
	}

	public static String getLibVersion() {
		return LIB_VERSION;
	}

	/** Holds a card to the reader; a null pan takes it away. expiry is YYMM. */
	public static synchronized void presentCard(String pan, String expiry) {
		cardPan = pan;
		cardExpiry = expiry;
	}

	/** The PIN the cardholder types at the next PIN entry; null: the cardholder cancels it. */
	public static synchronized void typePin(String pin) {
		typedPin = pin;
	}

	@Override
	public synchronized void openDevice(DeviceInfo dvcInfo, BasicReaderListeners.OpenDeviceListener openListener) {
		if (dvcInfo != null) {
			deviceIdentifier = dvcInfo.getIdentifier();
		}
		super.openDevice(dvcInfo, openListener);
	}

	@Override
	public synchronized void openWithMode(CommunicationManagerBase.CommunicationMode commnMode, DeviceInfo dvcInfo,
			BasicReaderListeners.OpenDeviceListener openListener) {
		if (dvcInfo != null) {
			deviceIdentifier = dvcInfo.getIdentifier();
		}
		super.openWithMode(commnMode, dvcInfo, openListener);
	}

	public void stopSearchDevices() {
		stopSearch();
	}

	/** Ends the running trade; a waitingCard still waiting is answered "cancelled". */
	public synchronized void cancelTrade() {
		if (pendingCardWait != null && !pendingCardWait.delivered) {
			mainHandler.removeCallbacks(pendingCardWait);
			fail((OnErrorListener) pendingCardWait.listener, MPosResultCode.CANCELLED);
			pendingCardWait = null;
		}
		trade.clear();
		cancelTrade(cancelTradeListener);
	}

	// ---- EMV (PBOC) ----

	public void addAid(MPosAID aid, BasicReaderListeners.AddAidListener listener) {
		if (begin(listener)) {
			aids.add(aid);
			answer(ReaderAnswer.ADD_AID, listener, null);
		}
	}

	public void clearAids(BasicReaderListeners.ClearAidsListener listener) {
		if (begin(listener)) {
			aids.clear();
			answer(ReaderAnswer.CLEAR_AIDS, listener, null);
		}
	}

	public void addPubKey(MPosAddPublicKeyParameter key, BasicReaderListeners.AddPubKeyListener listener) {
		if (begin(listener)) {
			pubKeys.add(key);
			answer(ReaderAnswer.ADD_PUB_KEY, listener, null);
		}
	}

	public void clearPubKeys(byte keyType, BasicReaderListeners.ClearPubKeysListener listener) {
		if (begin(listener)) {
			pubKeys.clear();
			answer(ReaderAnswer.CLEAR_PUB_KEYS, listener, null);
		}
	}

	/** Sets the tags the reader returns for type, in this order. */
	public void configDol(DOLType type, List<String> tags, BasicReaderListeners.ConfigDolListener listener) {
		if (begin(listener)) {
			dols.put(type, new ArrayList<String>(tags));
			answer(ReaderAnswer.CONFIG_DOL, listener, null);
		}
	}

	/** Starts a contact trade on the card held to the reader and selects its application. */
	public void startEmvTrade(MPosEMVStartParameter param, BasicReaderListeners.StartEmvTradeListener listener) {
		if (!begin(listener) || !cardPresent(listener)) {
			return;
		}
		if (param.isForbidContactCard()) {
			fail(listener, MPosResultCode.CARD_NOT_ALLOWED);
			return;
		}
		if (!startTrade(param)) {
			fail(listener, MPosResultCode.INVALID_PARAMETER);
			return;
		}
		MPosSelectApplicationResult result = new MPosSelectApplicationResult();
		result.setAid(hex(CARD_AID));
		answer(ReaderAnswer.START_EMV_TRADE, listener, result);
	}

	/** Reads the card's records; the result carries its card number. */
	public void processEmv(byte[] processData, BasicReaderListeners.EMVProcessListener listener) {
		if (!begin(listener) || !tradeRunning(listener) || !cardPresent(listener)) {
			return;
		}
		readCard();
		MPosEMVProcessResult result = new MPosEMVProcessResult();
		result.setPan(cardPan);
		answer(ReaderAnswer.EMV_PROCESS, listener, result);
	}

	/** After cardholder verification the card computes its online request (ARQC): the online DOL's data. */
	public void continueEmvTrade(MPosCardHolderValidResult validResult,
			BasicReaderListeners.EMVContinueTradeListener listener) {
		if (!begin(listener) || !tradeRunning(listener)) {
			return;
		}
		// CVM results: 02 = enciphered PIN verified online, 3F = no CVM performed.
		boolean onlinePin = validResult.getWay() == MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
		trade.put("9F34", hex(onlinePin ? "020000" : "3F0000"));
		trade.put("9F27", new byte[] { (byte) 0x80 });
		trade.put("9F26", cryptogram());
		MPosEMVContinueTradeResult result = new MPosEMVContinueTradeResult();
		result.setDol(dolData(DOLType.ONLINE_DOL));
		answer(ReaderAnswer.EMV_CONTINUE_TRADE, listener, result);
	}

	/**
	 * Gives the issuer's answer to the card: with response code "00" it approves (TC), otherwise it
	 * declines (AAC). The result is the response DOL's data.
	 */
	public void completeEmv(MPosPBOCOnlineData onlineData, BasicReaderListeners.EMVCompleteListener listener) {
		if (!begin(listener) || !tradeRunning(listener)) {
			return;
		}
		byte[] respCode = onlineData.getAuthorizationRespCode();
		if (respCode == null || respCode.length != 2) {
			fail(listener, MPosResultCode.INVALID_PARAMETER);
			return;
		}
		trade.put("8A", respCode);
		if (onlineData.getIssuerAuthentication() != null) {
			trade.put("91", onlineData.getIssuerAuthentication());
		}
		boolean approved = respCode[0] == '0' && respCode[1] == '0';
		trade.put("9F27", new byte[] { approved ? (byte) 0x40 : (byte) 0x00 });
		trade.put("9F26", cryptogram());
		// TSI: cardholder verification and card risk management done, then issuer authentication
		// and script processing when the answer held them.
		int tsi = 0x60;
		if (onlineData.getIssuerAuthentication() != null) {
			tsi |= 0x10;
		}
		if (onlineData.getScript71() != null || onlineData.getScript72() != null) {
			tsi |= 0x04;
		}
		trade.put("9B", new byte[] { (byte) tsi, 0 });
		MPosEMVCompleteResult result = new MPosEMVCompleteResult();
		result.setResponDOL(dolData(DOLType.RESPONSE_DOL));
		answer(ReaderAnswer.EMV_COMPLETE, listener, result);
	}

	public void stopEmv(BasicReaderListeners.EMVStopListener listener) {
		if (begin(listener)) {
			trade.clear();
			answer(ReaderAnswer.EMV_STOP, listener, null);
		}
	}

	/**
	 * A contactless trade in one step: approved offline (TC) and kept as an offline flow, or, when
	 * forced online, an online request (ARQC) that is not kept. The result is the online DOL's data.
	 */
	public void startQpbocTrade(MPosQPBOCStartTradeParameter param, BasicReaderListeners.QpbocStartListener listener) {
		if (!begin(listener) || !cardPresent(listener)) {
			return;
		}
		if (param.isForbidContactlessCard()) {
			fail(listener, MPosResultCode.CARD_NOT_ALLOWED);
			return;
		}
		if (!startTrade(param)) {
			fail(listener, MPosResultCode.INVALID_PARAMETER);
			return;
		}
		readCard();
		trade.put("9F34", hex("3F0000"));
		trade.put("9F27", new byte[] { param.isForceOnline() ? (byte) 0x80 : (byte) 0x40 });
		trade.put("9F26", cryptogram());
		byte[] data = dolData(DOLType.ONLINE_DOL);
		if (!param.isForceOnline()) {
			offlineFlows.add(data);
		}
		answer(ReaderAnswer.QPBOC_START, listener, data);
	}

	// ---- card and PIN ----

	/** Answers with how the card came: swiped when only a magnetic card is asked for, else inserted. */
	public synchronized void waitingCard(BasicReaderListeners.WaitCardType cardType, String tips, String rejectTips,
			int timeoutSeconds, BasicReaderListeners.WaitingCardListener listener) {
		if (!begin(listener)) {
			return;
		}
		Log.i(LOG_TAG, "display: " + tips);
		if (cardPan == null) {
			pendingCardWait = new ReaderAnswer(ReaderAnswer.ERROR, listener, Integer.valueOf(MPosResultCode.TIMEOUT));
			mainHandler.postDelayed(pendingCardWait, timeoutSeconds * 1000L);
			return;
		}
		answer(ReaderAnswer.WAITING_CARD, listener,
				cardType == BasicReaderListeners.WaitCardType.MAGNETIC_CARD ? BasicReaderListeners.WaitCardType.MAGNETIC_CARD
						: BasicReaderListeners.WaitCardType.INSERT_IC_CARD);
	}

	public void getPANPlain(PANParameter param, BasicReaderListeners.GetPANListener listener) {
		if (begin(listener) && cardPresent(listener)) {
			answer(ReaderAnswer.GET_PAN, listener, cardPan);
		}
	}

	/** The card number, padded with F, encrypted under the track key. */
	public void getPANCipher(PANParameter param, BasicReaderListeners.GetPANCipherListener listener) {
		if (begin(listener) && cardPresent(listener) && keyLoaded(trackKey, listener)) {
			answer(ReaderAnswer.GET_PAN_CIPHER, listener, tdes(trackKey, padded(cardPan)));
		}
	}

	/** Track 2: card number '=' expiry, service code 201. */
	public void getTrackDataPlain(MPosTrackParameter param, BasicReaderListeners.GetTrackDataPlainListener listener) {
		if (begin(listener) && cardPresent(listener)) {
			answer(ReaderAnswer.GET_TRACK_DATA_PLAIN, listener, track2());
		}
	}

	/** Track 2 with D for '=', padded with F, encrypted under the track key. */
	public void getTrackDataCipher(MPosTrackParameter param, BasicReaderListeners.GetTrackDataCipherListener listener) {
		if (begin(listener) && cardPresent(listener) && keyLoaded(trackKey, listener)) {
			answer(ReaderAnswer.GET_TRACK_DATA_CIPHER, listener, tdes(trackKey, padded(track2().replace('=', 'D'))));
		}
	}

	/** The typed PIN as an ISO 9564 format 0 block with the request's card number, encrypted under the PIN key. */
	public void inputPin(MPosInputPinDataIn pinIn, BasicReaderListeners.InputPinListener listener) {
		if (!begin(listener) || !keyLoaded(pinKey, listener)) {
			return;
		}
		String pan = pinIn.getPan();
		if (pan == null || pan.length() < 13 || !pan.matches("[0-9]+")) {
			fail(listener, MPosResultCode.INVALID_PARAMETER);
			return;
		}
		if (typedPin == null) {
			fail(listener, MPosResultCode.CANCELLED);
			return;
		}
		byte[] pinField = hex(("0" + Integer.toHexString(typedPin.length()) + typedPin + "FFFFFFFFFFFFFF").substring(0, 16));
		byte[] panField = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++) {
			block[i] = (byte) (pinField[i] ^ panField[i]);
		}
		answer(ReaderAnswer.INPUT_PIN, listener, tdes(pinKey, block));
	}

	public void powerUpICCard(byte slot, BasicReaderListeners.PowerUpICCardListener listener) {
		if (begin(listener) && cardPresent(listener)) {
			iccPowered = true;
			answer(ReaderAnswer.POWER_UP_IC_CARD, listener, null);
		}
	}

	public void powerDownICCard(byte slot, BasicReaderListeners.PowerDownICCardListener listener) {
		if (begin(listener)) {
			iccPowered = false;
			answer(ReaderAnswer.POWER_DOWN_IC_CARD, listener, null);
		}
	}

	/**
	 * The card's answer: 9000 to a SELECT (INS A4) of its application or of a start of its AID, 6A82
	 * to a SELECT of any other, 6D00 to any other instruction.
	 */
	public void sendAPDU(byte slot, byte[] apdu, BasicReaderListeners.SendAPDUListener listener) {
		if (!begin(listener)) {
			return;
		}
		if (!iccPowered) {
			fail(listener, MPosResultCode.ICC_NOT_POWERED);
			return;
		}
		if (apdu == null || apdu.length < 4) {
			fail(listener, MPosResultCode.INVALID_PARAMETER);
			return;
		}
		String response = "6D00";
		if (apdu[1] == (byte) 0xA4) {
			int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
			boolean ours = lc > 0 && apdu.length >= 5 + lc
					&& CARD_AID.startsWith(StringUtil.bytesToHexString(Arrays.copyOfRange(apdu, 5, 5 + lc), lc));
			response = ours ? "9000" : "6A82";
		}
		answer(ReaderAnswer.SEND_APDU, listener, hex(response));
	}

	// ---- keys ----

	public void loadMasterKey(Byte index, byte[] key, BasicReaderListeners.LoadMasterKeyListener listener) {
		if (begin(listener) && keyValid(key, listener)) {
			masterKeys.put(index, key.clone());
			answer(ReaderAnswer.LOAD_MASTER_KEY, listener, null);
		}
	}

	public void loadPinKey(LoadKeyParameter param, BasicReaderListeners.LoadPinKeyListener listener) {
		if (begin(listener) && keyValid(param.getKey(), listener)) {
			pinKey = param.getKey().clone();
			answer(ReaderAnswer.LOAD_PIN_KEY, listener, null);
		}
	}

	public void loadMacKey(LoadKeyParameter param, BasicReaderListeners.LoadMacKeyListener listener) {
		if (begin(listener) && keyValid(param.getKey(), listener)) {
			macKey = param.getKey().clone();
			answer(ReaderAnswer.LOAD_MAC_KEY, listener, null);
		}
	}

	public void loadTrackKey(LoadKeyParameter param, BasicReaderListeners.LoadTrackKeyListener listener) {
		if (begin(listener) && keyValid(param.getKey(), listener)) {
			trackKey = param.getKey().clone();
			answer(ReaderAnswer.LOAD_TRACK_KEY, listener, null);
		}
	}

	public void loadSessionKey(LoadKeyParameter param, BasicReaderListeners.LoadSessionKeyListener listener) {
		if (begin(listener) && keyValid(param.getKey(), listener)) {
			sessionKey = param.getKey().clone();
			answer(ReaderAnswer.LOAD_SESSION_KEY, listener, null);
		}
	}

	/** CBC-MAC under the MAC key: each 8-byte block (the last padded with zeros) is XORed in and encrypted. */
	public void calculateMac(MPocCalculateMacDataIn macIn, BasicReaderListeners.CalcMacListener listener) {
		if (!begin(listener) || !keyLoaded(macKey, listener)) {
			return;
		}
		byte[] data = macIn.getMacDataIn();
		if (data == null) {
			fail(listener, MPosResultCode.INVALID_PARAMETER);
			return;
		}
		byte[] mac = new byte[8];
		for (int start = 0; start < data.length; start += 8) {
			for (int i = 0; i < 8 && start + i < data.length; i++) {
				mac[i] ^= data[start + i];
			}
			mac = tdes(macKey, mac);
		}
		answer(ReaderAnswer.CALC_MAC, listener, mac);
	}

	/** The indexes of the master keys loaded, in ascending order. */
	public void queryKeyInfo(BasicReaderListeners.QuerryKeyInfoListener listener) {
		if (!begin(listener)) {
			return;
		}
		byte[] indexes = new byte[masterKeys.size()];
		int i = 0;
		for (Byte index : masterKeys.keySet()) {
			indexes[i++] = index.byteValue();
		}
		answer(ReaderAnswer.QUERRY_KEY_INFO, listener, indexes);
	}

	// ---- device ----

	/** The serial number is the opened device's address without colons. */
	public void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener listener, byte infoType) {
		if (begin(listener)) {
			MPosDeviceInfo info = new MPosDeviceInfo();
			info.clientSN = deviceIdentifier == null ? null : deviceIdentifier.replace(":", "");
			answer(ReaderAnswer.GET_DEVICE_INFO, listener, info);
		}
	}

	/** The reader reads magnetic and chip cards. */
	public void getDeviceCapability(BasicReaderListeners.GetDeviceCapabilityListener listener) {
		if (begin(listener)) {
			answer(ReaderAnswer.GET_DEVICE_CAPABILITY, listener, BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD);
		}
	}

	public void getDeviceElectricity(BasicReaderListeners.GetDeviceElectricityListener listener) {
		if (begin(listener)) {
			answer(ReaderAnswer.GET_DEVICE_ELECTRICITY, listener, Integer.valueOf(BATTERY_PERCENT));
		}
	}

	public void getDateTime(BasicReaderListeners.GetDateTimeListener listener) {
		if (begin(listener)) {
			answer(ReaderAnswer.GET_DATE_TIME, listener, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		}
	}

	/** The screen is the log. */
	public void displayLines(int timeout, int direction, String content, boolean withCancelBtn, int delayTime,
			BasicReaderListeners.DisplayLinesListener listener) {
		if (begin(listener)) {
			Log.i(LOG_TAG, "display: " + content);
			answer(ReaderAnswer.DISPLAY_LINES, listener, null);
		}
	}

	/** The paper is the log. */
	public void printSlip(int fontSize, List<?> lines, int timeout, BasicReaderListeners.PrintListener listener) {
		if (!begin(listener)) {
			return;
		}
		for (Object line : lines) {
			Log.i(LOG_TAG, "print: " + line);
		}
		answer(ReaderAnswer.PRINT, listener, null);
	}

	public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
		if (begin(listener)) {
			answer(ReaderAnswer.ENTER_FIRMWARE_UPDATE_MODE, listener, null);
		}
	}

	/** type 0: the batch number, 2: the trace number, as setUserData last set them. */
	public void getUserData(int type, BasicReaderListeners.GetUserDataListener listener, int timeout) {
		if (!begin(listener)) {
			return;
		}
		if (type == 0) {
			answer(ReaderAnswer.GET_USER_DATA, listener, userData.getBatchNo());
		} else if (type == 2) {
			answer(ReaderAnswer.GET_USER_DATA, listener, userData.getTraceNo());
		} else {
			fail(listener, MPosResultCode.INVALID_PARAMETER);
		}
	}

	/** Keeps each number data sets. */
	public void setUserData(UserData data, BasicReaderListeners.SetUserDataListener listener, int timeout) {
		if (!begin(listener)) {
			return;
		}
		if (data.getBatchNo() != null) {
			userData.setBatchNo(data.getBatchNo());
		}
		if (data.getTraceNo() != null) {
			userData.setTraceNo(data.getTraceNo());
		}
		answer(ReaderAnswer.SET_USER_DATA, listener, null);
	}

	// ---- offline flows (offline-approved contactless trades), numbered from 1 ----

	public void getOfflineFlowNum(BasicReaderListeners.GetOfflineFlowNumListener listener) {
		if (begin(listener)) {
			answer(ReaderAnswer.GET_OFFLINE_FLOW_NUM, listener, Integer.valueOf(offlineFlows.size()));
		}
	}

	public void readOfflineFlow(int num, BasicReaderListeners.ReadOfflineFlowListener listener) {
		if (begin(listener) && flowExists(num, listener)) {
			answer(ReaderAnswer.READ_OFFLINE_FLOW, listener, offlineFlows.get(num - 1));
		}
	}

	public void deleteOfflineFlow(int num, BasicReaderListeners.DeleteOfflineFlowListener listener) {
		if (begin(listener) && flowExists(num, listener)) {
			offlineFlows.remove(num - 1);
			answer(ReaderAnswer.DELETE_OFFLINE_FLOW, listener, null);
		}
	}

	public void deleteAllOfflineFlow(BasicReaderListeners.DeleteAllOfflineFlowListener listener) {
		if (begin(listener)) {
			offlineFlows.clear();
			answer(ReaderAnswer.DELETE_ALL_OFFLINE_FLOW, listener, null);
		}
	}

	// ---- AbstractReader ----

	/** Trouble the link reports (on the main thread) goes to the listener of the call in progress. */
	@Override
	protected void reportError(int errorCode, String errorDsc) {
		if (currentListener != null) {
			currentListener.onError(errorCode, errorDsc);
		}
	}

	@Override
	protected CommandSet getCommandSet() {
		return commandSet;
	}

	/** This reader answers each call itself, so no frame of it comes over the link. */
	@Override
	protected void handleSentData(byte[] bytes) {
	}

	/** This reader answers each call itself, so no frame of it comes over the link. */
	@Override
	protected void handleReceivedData(byte[] bytes) {
	}

	@Override
	protected void onSendOk() {
	}

	@Override
	protected void onTimeout() {
		reportError(MPosResultCode.TIMEOUT, MPosResultCode.getDescription(MPosResultCode.TIMEOUT));
	}

	// ---- helpers ----

	private void answer(int kind, Object listener, Object value) {
		mainHandler.post(new ReaderAnswer(kind, listener, value));
	}

	private void fail(OnErrorListener listener, int code) {
		mainHandler.post(new ReaderAnswer(ReaderAnswer.ERROR, listener, Integer.valueOf(code)));
	}

	/** Starts a call: true when the device is open, else answers error 16. */
	private boolean begin(OnErrorListener listener) {
		currentListener = listener;
		if (isConnected()) {
			return true;
		}
		fail(listener, MPosResultCode.DEVICE_NOT_CONNECTED);
		return false;
	}

	private boolean cardPresent(OnErrorListener listener) {
		if (cardPan != null) {
			return true;
		}
		fail(listener, MPosResultCode.NO_CARD);
		return false;
	}

	private boolean tradeRunning(OnErrorListener listener) {
		if (!trade.isEmpty()) {
			return true;
		}
		fail(listener, MPosResultCode.NO_TRADE);
		return false;
	}

	private boolean keyLoaded(byte[] key, OnErrorListener listener) {
		if (key != null) {
			return true;
		}
		fail(listener, MPosResultCode.KEY_NOT_LOADED);
		return false;
	}

	private boolean keyValid(byte[] key, OnErrorListener listener) {
		if (key != null && (key.length == 8 || key.length == 16 || key.length == 24)) {
			return true;
		}
		fail(listener, MPosResultCode.INVALID_PARAMETER);
		return false;
	}

	private boolean flowExists(int num, OnErrorListener listener) {
		if (num >= 1 && num <= offlineFlows.size()) {
			return true;
		}
		fail(listener, MPosResultCode.NO_RECORD);
		return false;
	}

	/** The terminal's data of a new trade; false when an amount, date or time is not digits. */
	private boolean startTrade(MPosEMVStartParameter param) {
		Date now = new Date();
		String date = param.getDate() != null ? param.getDate() : new SimpleDateFormat("yyMMdd").format(now);
		String time = param.getTime() != null ? param.getTime() : new SimpleDateFormat("HHmmss").format(now);
		String other = param.getOtherAmount() != null ? param.getOtherAmount() : "0";
		byte[] amount = bcd(param.getAuthorizedAmount(), 12);
		byte[] otherAmount = bcd(other, 12);
		byte[] dateBcd = bcd(date, 6);
		byte[] timeBcd = bcd(time, 6);
		if (amount == null || otherAmount == null || dateBcd == null || timeBcd == null) {
			return false;
		}
		trade.clear();
		trade.put("9F02", amount);
		trade.put("9F03", otherAmount);
		trade.put("9A", dateBcd);
		trade.put("9F21", timeBcd);
		trade.put("9C", new byte[] { param.getTransactionType() });
		trade.put("5F2A", hex("0156"));
		trade.put("9F1A", hex("0156"));
		trade.put("9F33", hex("E0F8C8"));
		trade.put("9F35", hex("22"));
		trade.put("9F09", hex("0030"));
		trade.put("95", new byte[5]);
		trade.put("9B", new byte[2]);
		trade.put("9F1E", (deviceIdentifier == null ? "00000000" : deviceIdentifier.replace(":", "") + "00000000")
				.substring(0, 8).getBytes());
		byte[] unpredictable = new byte[4];
		random.nextBytes(unpredictable);
		trade.put("9F37", unpredictable);
		transactionCounter++;
		trade.put("9F36", new byte[] { (byte) (transactionCounter >> 8), (byte) transactionCounter });
		trade.put("9F41", bcd(String.valueOf(transactionCounter % 100000000), 8));
		return true;
	}

	/** The card's data of the trade. */
	private void readCard() {
		trade.put("4F", hex(CARD_AID));
		trade.put("84", hex(CARD_AID));
		trade.put("50", "PBOC DEBIT".getBytes());
		trade.put("82", hex("7C00"));
		trade.put("5A", hex(cardPan.length() % 2 == 0 ? cardPan : cardPan + "F"));
		trade.put("5F24", hex(cardExpiry + "31"));
		String track2 = track2().replace('=', 'D');
		trade.put("57", hex(track2.length() % 2 == 0 ? track2 : track2 + "F"));
		trade.put("5F34", new byte[] { 1 });
		trade.put("9F10", hex("07010103A00000"));
	}

	/** The card's cryptogram over the trade: the first 8 bytes of SHA-1 over its amounts, counter and decision. */
	private byte[] cryptogram() {
		ByteArrayOutputStream input = new ByteArrayOutputStream();
		String[] tags = { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36", "9F27", "8A" };
		for (String tag : tags) {
			byte[] value = trade.get(tag);
			if (value != null) {
				input.write(value, 0, value.length);
			}
		}
		try {
			return Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(input.toByteArray()), 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** BER-TLV of the tags configured for type that the trade holds; every tag it holds when none are configured. */
	private byte[] dolData(DOLType type) {
		List<String> tags = dols.containsKey(type) ? dols.get(type) : new ArrayList<String>(trade.keySet());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String tag : tags) {
			byte[] value = trade.get(tag);
			if (value == null) {
				continue;
			}
			byte[] tagBytes = hex(tag);
			out.write(tagBytes, 0, tagBytes.length);
			if (value.length > 0x7F) {
				out.write(0x81);
			}
			out.write(value.length);
			out.write(value, 0, value.length);
		}
		return out.toByteArray();
	}

	private String track2() {
		return cardPan + "=" + cardExpiry + "201";
	}

	/** Hex digits padded with F to whole 8-byte blocks. */
	private static byte[] padded(String digits) {
		StringBuilder builder = new StringBuilder(digits);
		while (builder.length() % 16 != 0) {
			builder.append('F');
		}
		return hex(builder.toString());
	}

	/** Decimal digits, led by zeros to length, as BCD; null when not digits or too long. */
	private static byte[] bcd(String digits, int length) {
		if (digits == null || digits.length() > length || !digits.matches("[0-9]*")) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		while (builder.length() + digits.length() < length) {
			builder.append('0');
		}
		return hex(builder.append(digits).toString());
	}

	private static byte[] hex(String hex) {
		return StringUtil.hexStringToBytes(hex);
	}

	/** Triple DES (ECB) of whole 8-byte blocks; an 8- or 16-byte key is repeated to 24. */
	private static byte[] tdes(byte[] key, byte[] data) {
		byte[] fullKey = new byte[24];
		System.arraycopy(key, 0, fullKey, 0, 8);
		System.arraycopy(key, key.length >= 16 ? 8 : 0, fullKey, 8, 8);
		System.arraycopy(key, key.length == 24 ? 16 : 0, fullKey, 16, 8);
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fullKey, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
