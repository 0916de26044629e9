/*
 * Stand-in for the QPOS card reader SDK (com.dspread.xpos.QPOSService and its nested types): a plain
 * stand-in for the Bluetooth card reader, written from QposManager's calls only. It plays the reader's
 * side of every call QposManager makes and posts each listener callback on the Handler given to
 * initListener, after the call has returned (never inside it).
 *
 * The card "presented" to the reader and whether the reader has its own keypad are set through the
 * static test hooks below (setPresentedCard, removeCard, setKeyboard, setCardholderPin,
 * setReaderPresent, setNextError; useDefaultTestCard restores the defaults).
 *
 * Default test card: magstripe card, PAN 6200000012345678903 (Luhn-valid), expiry 3012 (YYMM),
 * cardholder PIN 123456, card sequence number 01 when presented as a chip card; the reader has no
 * keypad (the app's PIN pad is used).
 *
 * Data the reader returns is computed from the card and the inputs: track 2 and PIN blocks (ISO 9564
 * format 0) are 3DES-encrypted under the work keys loaded with udpateWorkKey (left in clear while no
 * key is loaded); downloadRsaPublicKey wraps a fresh random master key under the given RSA key; the
 * chip card's online data is a BER-TLV built from the card, the amount and the terminal time, with an
 * ARQC computed over them. The stand-in shares no master key with the backend, so it does not verify
 * the work keys' check values.
 */
package com.dspread.xpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QPOSService {

    public enum CommunicationMode {
        BLUETOOTH_2Mode
    }

    /**
     * The SDK's Display enum lists the messages a reader asks the app to show during a trade; this
     * one has no values, so onRequestDisplay is never posted.
     */
    public enum Display {
    }

    public enum EmvOption {
        START
    }

    public enum TransactionType {
        PAYMENT, INQUIRY
    }

    public enum DoTradeResult {
        NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE
    }

    public enum Error {
        CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, MAC_ERROR, CMD_TIMEOUT
    }

    /**
     * This enum has no approval or decline values, unlike the SDK's, and the stub posts
     * onRequestTransactionResult only with CANCEL, from cancelPin.
     */
    public enum TransactionResult {
        CARD_NOT_SUPPORTED, DEVICE_ERROR, NOT_ICC, MISSING_MANDATORY_DATA, CANCEL
    }

    public enum UpdateInformationResult {
        UPDATE_SUCCESS, UPDATE_FAIL, UPDATE_PACKET_VEFIRY_ERROR, UPDATE_PACKET_LEN_ERROR
    }

    /**
     * The reader's callbacks, as QposManager implements them.
     */
    public interface QPOSServiceListener {
        void onRequestWaitingUser();

        void onQposInfoResult(Hashtable<String, String> posInfoData);

        void onQposIdResult(Hashtable<String, String> posIdTable);

        void onReturnGetPinResult(Hashtable<String, String> result);

        void onError(Error errorState);

        void onReturnSetMasterKeyResult(boolean isSuccess);

        void onBluetoothBondTimeout();

        void onBluetoothBonding();

        void onBluetoothBonded();

        void onBluetoothBondFailed();

        void onConfirmAmountResult(boolean isTrue);

        void onRequestQposDisconnected();

        void onRequestNoQposDetected();

        void onRequestOnlineProcess(String tlv);

        void onRequestQposConnected();

        void onRequestSelectEmvApp(ArrayList<String> appList);

        void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData);

        void onRequestSetAmount();

        void onRequestTransactionResult(TransactionResult result);

        void onRequestTransactionLog(String log);

        void onRequestBatchData(String tlv);

        void onRequestIsServerConnected();

        void onRequestUpdateWorkKeyResult(UpdateInformationResult result);

        void onReturnDownloadRsaPublicKey(HashMap<String, String> map);

        void onReturnCustomConfigResult(boolean isSuccess, String result);

        void onGetPosComm(int amount, String orderID, String maskedPAN);

        void onWriteBusinessCardResult(boolean isSuccess);

        void onPinKey_TDES_Result(String pinBlock);

        void onUpdateMasterKeyResult(boolean isSuccess, Hashtable<String, String> dataTable);

        void onReturniccCashBack(Hashtable<String, String> resultTable);

        void onLcdShowCustomDisplay(boolean isSuccess);

        void onUpdatePosFirmwareResult(UpdateInformationResult result);

        void onCbcMacResult(String mac);

        void onReadBusinessCardResult(boolean isSuccess, String result);

        void onRequestCalculateMac(String mac);

        void onEmvICCExceptionData(String tlv);

        void onGetInputAmountResult(boolean isSuccess, String amount);

        void onSetParamsResult(boolean isSuccess, Hashtable<String, Object> result);

        void onGetCardNoResult(String cardNo);

        void onRequestDisplay(Display display);

        void onRequestFinalConfirm();

        void onRequestSignatureResult(byte[] signature);

        void onReturnReversalData(String tlv);

        void onRequestTime();

        void onReturnPowerOffNFCResult(boolean isSuccess);

        void onReturnSetSleepTimeResult(boolean isSuccess);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen);

        void onReturnPowerOnNFCResult(boolean isSuccess, String ksn, String atr, int atrLen);

        void onReturnApduResult(boolean isSuccess, String apdu, int apduLen);

        void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> result);

        void onReturnNFCApduResult(boolean isSuccess, String apdu, int apduLen);

        void onRequestSetPin();
    }

    // ---- the presented card and the reader's kind (test hooks) ----

    public static final String DEFAULT_PAN = "6200000012345678903";
    public static final String DEFAULT_EXPIRY = "3012";
    public static final String DEFAULT_PIN = "123456";

    private static String cardPan;
    private static String cardExpiry;
    private static boolean cardChip;
    private static String cardPin;
    private static boolean keyboard;
    private static boolean readerPresent;
    private static Error nextError;

    static {
        useDefaultTestCard();
    }

    /**
     * Restores the default test card (see the file comment), a reader without keypad that answers, and no pending error.
     */
    public static void useDefaultTestCard() {
        cardPan = DEFAULT_PAN;
        cardExpiry = DEFAULT_EXPIRY;
        cardChip = false;
        cardPin = DEFAULT_PIN;
        keyboard = false;
        readerPresent = true;
        nextError = null;
    }

    /**
     * The card the next doTrade reads.
     *
     * @param pan        13 to 19 digits
     * @param expiryYYMM expiry date, YYMM
     * @param chip       true: chip card (ICC flow), false: magstripe (MCR)
     */
    public static void setPresentedCard(String pan, String expiryYYMM, boolean chip) {
        if (pan == null || !pan.matches("\\d{13,19}") || expiryYYMM == null || !expiryYYMM.matches("\\d{4}")) {
            throw new IllegalArgumentException("PAN: 13-19 digits, expiry: YYMM");
        }
        cardPan = pan;
        cardExpiry = expiryYYMM;
        cardChip = chip;
    }

    /**
     * No card: doTrade answers onDoTradeResult(NONE) once its timeout has passed.
     */
    public static void removeCard() {
        cardPan = null;
    }

    /**
     * Whether the reader has its own keypad (getQposId's isKeyboard). With a keypad, the cardholder PIN is
     * taken on the reader (setCardholderPin); without, the app's PIN pad is used.
     */
    public static void setKeyboard(boolean readerHasKeypad) {
        keyboard = readerHasKeypad;
    }

    /**
     * The PIN the cardholder types on the reader's own keypad (4 to 12 digits).
     */
    public static void setCardholderPin(String pin) {
        if (pin == null || !pin.matches("\\d{4,12}")) {
            throw new IllegalArgumentException("PIN: 4-12 digits");
        }
        cardPin = pin;
    }

    /**
     * false: the reader is out of reach; connecting answers onRequestNoQposDetected.
     */
    public static void setReaderPresent(boolean present) {
        readerPresent = present;
    }

    /**
     * The next reader command answers onError(error) instead of its result.
     */
    public static void setNextError(Error error) {
        nextError = error;
    }

    // ---- the reader ----

    private static final int IDLE = 0;
    private static final int WAIT_AMOUNT = 1;
    private static final int WAIT_EMV = 2;
    private static final int WAIT_TIME = 3;
    private static final int WAIT_PIN = 4;
    private static final int ONLINE = 5;

    private static QPOSService instance;

    private Context context;
    private Handler handler;
    private QPOSServiceListener listener;
    private final Object tradeToken = new Object();
    private final SecureRandom random = new SecureRandom();

    private String connectedAddress;
    private int tradeState = IDLE;
    private int tradeTimeout;
    private String tradePan;
    private String tradeExpiry;
    private String tradeAmount;
    private String tradeCurrency;
    private TransactionType tradeType;
    private String terminalTime;
    private String tradeIccData;
    private int transactionCounter;

    private byte[] masterKey;
    private byte[] pinKey;
    private byte[] trackKey;
    private byte[] macKey;

    private QPOSService() {
    }

    /**
     * The mode is ignored here; the SDK uses it to choose how it talks to the reader. Every call
     * returns the same instance, which keeps its connection, trade and keys.
     */
    public static QPOSService getInstance(CommunicationMode mode) {
        if (instance == null) {
            instance = new QPOSService();
        }
        return instance;
    }

    public void setConext(Context context) {
        this.context = context;
    }

    public void initListener(Handler handler, QPOSServiceListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * No Bluetooth link is opened and no bonding callbacks are ever posted. The address is only
     * checked for its format, and the answer is posted at once. autoConnect and timeoutSeconds are
     * ignored, whereas the SDK connects to a real reader and reports failure only when the wait
     * runs out.
     */
    public boolean connectBluetoothDevice(boolean autoConnect, int timeoutSeconds, String address) {
        if (!readerPresent || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            post(NO_QPOS, null, null);
            return false;
        }
        if (connectedAddress != null && !connectedAddress.equals(address)) {
            endTrade();
        }
        connectedAddress = address;
        post(CONNECTED, null, null);
        return true;
    }

    public void disconnectBT() {
        if (connectedAddress != null) {
            endTrade();
            connectedAddress = null;
            post(DISCONNECTED, null, null);
        }
    }

    public void disconnectBT(String address) {
        if (address == null || address.equals(connectedAddress)) {
            disconnectBT();
        }
    }

    /**
     * Drops the trade in progress (and its pending callbacks); the reader stays connected.
     */
    public void resetPosStatus() {
        endTrade();
    }

    public void getQposId() {
        if (!ready()) {
            return;
        }
        Hashtable<String, String> id = new Hashtable<String, String>();
        String addressHex = connectedAddress.replace(":", "");
        id.put("posId", serialFromName(addressHex));
        id.put("csn", addressHex);
        id.put("isKeyboard", String.valueOf(keyboard));
        post(QPOS_ID, id, null);
    }

    /**
     * The reader waits for no card here, and timeoutSeconds is only kept. setAmount uses it as the
     * delay before NONE when no card is presented; otherwise the card is read at once.
     */
    public void doTrade(int timeoutSeconds) {
        if (!ready()) {
            return;
        }
        endTrade();
        tradeState = WAIT_AMOUNT;
        tradeTimeout = timeoutSeconds;
        postTrade(WAITING_USER, null, null, 0);
        postTrade(SET_AMOUNT, null, null, 0);
    }

    /**
     * The amount of the trade started by doTrade; the reader then reads the presented card.
     *
     * @param amount   in cents (digits; may be empty for INQUIRY)
     * @param cashback cashback, unused by this reader
     * @param currency ISO 4217 numeric code, 3 digits
     */
    public void setAmount(String amount, String cashback, String currency, TransactionType type) {
        if (tradeState != WAIT_AMOUNT) {
            post(ERROR, Error.CMD_NOT_AVAILABLE, null);
            return;
        }
        if (amount == null || currency == null || !currency.matches("\\d{3}") || (amount.length() > 0 && !amount.matches("\\d{1,12}"))
                || (type == TransactionType.PAYMENT && amount.length() == 0)) {
            endTrade();
            post(ERROR, Error.INPUT_INVALID_FORMAT, null);
            return;
        }
        if (type == TransactionType.PAYMENT && amount.matches("0+")) {
            endTrade();
            post(ERROR, Error.INPUT_ZERO_VALUES, null);
            return;
        }
        tradeAmount = amount;
        tradeCurrency = currency;
        tradeType = type;
        if (cardPan == null) {
            tradeState = IDLE;
            postTrade(DO_TRADE, DoTradeResult.NONE, new Hashtable<String, String>(), tradeTimeout * 1000L);
            return;
        }
        tradePan = cardPan;
        tradeExpiry = cardExpiry;
        if (cardChip) {
            tradeState = WAIT_EMV;
            postTrade(DO_TRADE, DoTradeResult.ICC, new Hashtable<String, String>(), 0);
            return;
        }
        tradeState = IDLE;
        String track2 = tradePan + "=" + tradeExpiry + "101" + "00000";
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("formatID", "30");
        data.put("maskedPAN", tradePan);
        data.put("expiryDate", tradeExpiry);
        data.put("serviceCode", "101");
        data.put("track2Length", String.valueOf(track2.length()));
        data.put("encTrack2", encrypt(trackKey, blocks(track2.replace('=', 'D'))));
        if (keyboard) {
            data.put("pinBlock", encrypt(pinKey, clearPinBlock(cardPin, tradePan)));
        }
        postTrade(DO_TRADE, DoTradeResult.MCR, data, 0);
    }

    public void doEmvApp(EmvOption option) {
        if (tradeState != WAIT_EMV || option != EmvOption.START) {
            post(ERROR, Error.CMD_NOT_AVAILABLE, null);
            return;
        }
        tradeState = WAIT_TIME;
        postTrade(TIME, null, null, 0);
    }

    /**
     * @param time terminal time, yyyyMMddHHmmss
     */
    public void sendTime(String time) {
        if (tradeState != WAIT_TIME) {
            return;
        }
        if (time == null || !time.matches("\\d{14}")) {
            endTrade();
            post(ERROR, Error.INPUT_INVALID_FORMAT, null);
            return;
        }
        terminalTime = time;
        if (keyboard) {
            goOnline(cardPin);
        } else {
            tradeState = WAIT_PIN;
            postTrade(SET_PIN, null, null, 0);
        }
    }

    public void sendPin(String pin) {
        if (tradeState != WAIT_PIN) {
            return;
        }
        if (pin == null || !pin.matches("\\d{4,12}")) {
            endTrade();
            post(ERROR, Error.INPUT_INVALID, null);
            return;
        }
        goOnline(pin);
    }

    public void cancelPin() {
        if (tradeState != WAIT_PIN) {
            return;
        }
        endTrade();
        post(TRANS_RESULT, TransactionResult.CANCEL, null);
    }

    /**
     * The reader does not ask whether the server is reachable (it posts no onRequestIsServerConnected),
     * so the answer changes nothing.
     */
    public void isServerConnected(boolean connected) {
    }

    /**
     * Parses the online-process TLV this reader sent: card data, the encrypted track 2 and PIN block, and
     * iccdata (the TLV of the EMV data elements for the issuer).
     */
    public Hashtable<String, String> anlysEmvIccData(String tlv) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        Map<String, String> tags = parseTlv(tlv);
        if (tags == null) {
            return result;
        }
        StringBuilder iccData = new StringBuilder();
        for (Map.Entry<String, String> e : tags.entrySet()) {
            String tag = e.getKey();
            String value = e.getValue();
            if (tag.equals("5A")) {
                result.put("maskedPAN", stripF(value));
            } else if (tag.equals("5F24")) {
                result.put("expiryDate", value);
            } else if (tag.equals("57")) {
                result.put("encTrack2", encrypt(trackKey, value));
            } else if (tag.equals("99")) {
                result.put("pinBlock", value);
            } else if (tag.equals("5F34")) {
                result.put("cardSquNo", value);
            } else {
                iccData.append(tlvItem(tag, value));
            }
        }
        result.put("iccdata", iccData.toString());
        return result;
    }

    /**
     * The issuer's answer ends the chip trade; the reader then reports the trade's data (onRequestBatchData).
     */
    public void sendOnlineProcessResult(String tlv) {
        // The issuer's answer in tlv is never read, unlike on a reader, which checks it. Every
        // chip trade that reaches ONLINE ends with onRequestBatchData, and no transaction result
        // follows.
        if (tradeState != ONLINE) {
            return;
        }
        tradeState = IDLE;
        postTrade(BATCH, tradeIccData, null, 0);
    }

    /**
     * Encrypts a clear ISO 9564 format 0 PIN block (16 hex) under the PIN work key.
     */
    public void pinKey_TDES_ALL(int keyIndex, String pinBlock, int timeoutSeconds) {
        if (!ready()) {
            return;
        }
        if (pinBlock == null || !isHex(pinBlock, 16)) {
            post(ERROR, Error.INPUT_INVALID_FORMAT, null);
            return;
        }
        post(PIN_TDES, encrypt(pinKey, pinBlock), null);
    }

    /**
     * Makes a fresh random master key and returns it wrapped (PKCS#1 v1.5) under the given RSA public key.
     */
    public void downloadRsaPublicKey(int keyIndex, String rid, String capkIndex, String modulus, String exponent,
                                     int timeoutSeconds) {
        if (!ready()) {
            return;
        }
        try {
            byte[] key = new byte[16];
            random.nextBytes(key);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] wrapped = cipher.doFinal(key);
            masterKey = key;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("randomKey", hex(wrapped));
            map.put("randomKeyLen", String.valueOf(wrapped.length));
            map.put("randomKeyCheckValue", hex(checkValue(key)));
            map.put("randomKeyCheckValueLen", "4");
            post(RSA_KEY, map, null);
        } catch (Exception e) {
            post(ERROR, Error.INPUT_INVALID, null);
        }
    }

    /**
     * Loads the three work keys (32 hex each; check values hex). The spelling is the callers'.
     */
    public void udpateWorkKey(String pinKeyHex, String pinKcv, String trackKeyHex, String trackKcv, String macKeyHex,
                              String macKcv, int keyIndex) {
        if (!ready()) {
            return;
        }
        String[] keys = {pinKeyHex, trackKeyHex, macKeyHex};
        String[] kcvs = {pinKcv, trackKcv, macKcv};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null || keys[i].length() != 32 || kcvs[i] == null || kcvs[i].length() < 8) {
                post(WORK_KEY, UpdateInformationResult.UPDATE_PACKET_LEN_ERROR, null);
                return;
            }
            if (!isHex(keys[i], 32) || !isHex(kcvs[i], kcvs[i].length())) {
                post(WORK_KEY, UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR, null);
                return;
            }
        }
        pinKey = unhex(pinKeyHex);
        trackKey = unhex(trackKeyHex);
        macKey = unhex(macKeyHex);
        post(WORK_KEY, UpdateInformationResult.UPDATE_SUCCESS, null);
    }

    public void setMasterKey(String key, String checkValue, int keyIndex, int timeoutSeconds) {
        if (!ready()) {
            return;
        }
        // checkValue, keyIndex and timeoutSeconds are ignored here, so any 32-hex key is taken. A
        // reader receiving a master key through the SDK checks it against its check value.
        boolean ok = key != null && isHex(key, 32);
        if (ok) {
            masterKey = unhex(key);
        }
        post(MASTER_KEY, Boolean.valueOf(ok), null);
    }

    // ---- helpers ----

    private boolean ready() {
        if (nextError != null) {
            Error error = nextError;
            nextError = null;
            endTrade();
            post(ERROR, error, null);
            return false;
        }
        if (connectedAddress == null) {
            post(NO_QPOS, null, null);
            return false;
        }
        return true;
    }

    private void endTrade() {
        tradeState = IDLE;
        if (handler != null) {
            handler.removeCallbacksAndMessages(tradeToken);
        }
    }

    private String serialFromName(String fallback) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter == null ? null : adapter.getRemoteDevice(connectedAddress);
            String name = device == null ? null : device.getName();
            if (name != null && name.startsWith("MPOS")) {
                return name.substring(4);
            }
        } catch (RuntimeException e) {
            // no Bluetooth: the address stands for the serial
        }
        return fallback;
    }

    /**
     * Builds the chip card's online-process TLV (card data, PIN block, EMV data elements) and posts it.
     */
    private void goOnline(String pin) {
        transactionCounter++;
        String date = terminalTime.substring(2, 8);
        String amount = leftPad(tradeAmount, 12);
        String currency = leftPad(tradeCurrency, 4);
        String type = tradeType == TransactionType.INQUIRY ? "31" : "00";
        String unpredictable = hex(randomBytes(4));
        String atc = leftPad(Integer.toHexString(transactionCounter & 0xFFFF).toUpperCase(), 4);
        String pan = tradePan.length() % 2 == 0 ? tradePan : tradePan + "F";
        String track2 = tradePan + "D" + tradeExpiry + "201" + "00000";
        StringBuilder emv = new StringBuilder();
        emv.append(tlvItem("9F26", arqc(amount + currency + date + type + unpredictable + atc)));
        emv.append(tlvItem("9F27", "80"));
        emv.append(tlvItem("9F02", amount));
        emv.append(tlvItem("9F03", "000000000000"));
        emv.append(tlvItem("5F2A", currency));
        emv.append(tlvItem("9F1A", currency));
        emv.append(tlvItem("9A", date));
        emv.append(tlvItem("9F21", terminalTime.substring(8, 14)));
        emv.append(tlvItem("9C", type));
        emv.append(tlvItem("9F37", unpredictable));
        emv.append(tlvItem("9F36", atc));
        emv.append(tlvItem("82", "7C00"));
        emv.append(tlvItem("95", "0000000000"));
        tradeIccData = emv.toString();
        String tlv = tlvItem("5A", pan) + tlvItem("5F24", tradeExpiry + lastDayOfMonth(tradeExpiry))
                + tlvItem("57", blocks(track2)) + tlvItem("5F34", "01")
                + tlvItem("99", encrypt(pinKey, clearPinBlock(pin, tradePan))) + tradeIccData;
        tradeState = ONLINE;
        postTrade(ONLINE_PROCESS, tlv, null, 0);
    }

    /**
     * ARQC: 3DES CBC-MAC of the transaction data under a card key derived from the PAN.
     */
    private String arqc(String dataHex) {
        try {
            byte[] cardKey = new byte[16];
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(tradePan.getBytes("US-ASCII")), 0, cardKey, 0, 16);
            byte[] data = unhex(blocks(dataHex));
            byte[] mac = new byte[8];
            for (int i = 0; i < data.length; i += 8) {
                for (int j = 0; j < 8; j++) {
                    mac[j] ^= data[i + j];
                }
                mac = tdes(cardKey, mac);
            }
            return hex(mac);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lastDayOfMonth(String yymm) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + Integer.parseInt(yymm.substring(0, 2)), Integer.parseInt(yymm.substring(2, 4)) - 1, 1);
        return leftPad(String.valueOf(c.getActualMaximum(Calendar.DAY_OF_MONTH)), 2);
    }

    /**
     * ISO 9564 format 0: PIN field XOR PAN field (the 12 rightmost PAN digits without the check digit).
     */
    private static String clearPinBlock(String pin, String pan) {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] a = unhex(pinField.toString());
        byte[] b = unhex(panField);
        for (int i = 0; i < 8; i++) {
            a[i] ^= b[i];
        }
        return hex(a);
    }

    /**
     * 3DES-ECB under the given 16-byte key; in clear while no key is loaded.
     */
    private static String encrypt(byte[] key, String dataHex) {
        if (key == null) {
            return dataHex.toUpperCase();
        }
        return hex(tdes(key, unhex(dataHex)));
    }

    private static byte[] tdes(byte[] key16, byte[] data) {
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(key16, 0, key24, 0, 16);
            System.arraycopy(key16, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] checkValue(byte[] key) {
        byte[] kcv = new byte[4];
        System.arraycopy(tdes(key, new byte[8]), 0, kcv, 0, 4);
        return kcv;
    }

    /**
     * Pads hex data with F to whole 8-byte blocks.
     */
    private static String blocks(String hexData) {
        StringBuilder sb = new StringBuilder(hexData);
        while (sb.length() % 16 != 0) {
            sb.append('F');
        }
        return sb.toString();
    }

    private static String stripF(String s) {
        return s.endsWith("F") ? s.substring(0, s.length() - 1) : s;
    }

    private static String leftPad(String s, int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() + s.length() < len) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    private static String tlvItem(String tag, String valueHex) {
        int len = valueHex.length() / 2;
        String l = len < 0x80 ? leftPad(Integer.toHexString(len), 2)
                : len < 0x100 ? "81" + leftPad(Integer.toHexString(len), 2) : "82" + leftPad(Integer.toHexString(len), 4);
        return tag + l.toUpperCase() + valueHex;
    }

    /**
     * BER-TLV hex to tag -> value hex, in order; null when malformed.
     */
    private static Map<String, String> parseTlv(String tlv) {
        if (tlv == null || tlv.length() % 2 != 0 || !isHex(tlv, tlv.length())) {
            return null;
        }
        byte[] b = unhex(tlv);
        Map<String, String> tags = new LinkedHashMap<String, String>();
        int i = 0;
        while (i < b.length) {
            int start = i;
            if ((b[i++] & 0x1F) == 0x1F) {
                while (i < b.length && (b[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= b.length) {
                return null;
            }
            String tag = tlv.substring(start * 2, i * 2).toUpperCase();
            int len = b[i++] & 0xFF;
            if ((len & 0x80) != 0) {
                int octets = len & 0x7F;
                len = 0;
                while (octets-- > 0 && i < b.length) {
                    len = (len << 8) | (b[i++] & 0xFF);
                }
            }
            if (i + len > b.length) {
                return null;
            }
            tags.put(tag, tlv.substring(i * 2, (i + len) * 2).toUpperCase());
            i += len;
        }
        return tags;
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static boolean isHex(String s, int len) {
        return s.length() == len && s.matches("[0-9A-Fa-f]*");
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 0x0F, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b[i] & 0x0F, 16)));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // ---- posting the callbacks ----

    private static final int CONNECTED = 1;
    private static final int DISCONNECTED = 2;
    private static final int NO_QPOS = 3;
    private static final int ERROR = 4;
    private static final int QPOS_ID = 5;
    private static final int WAITING_USER = 6;
    private static final int SET_AMOUNT = 7;
    private static final int DO_TRADE = 8;
    private static final int TIME = 9;
    private static final int SET_PIN = 10;
    private static final int ONLINE_PROCESS = 11;
    private static final int BATCH = 12;
    private static final int TRANS_RESULT = 13;
    private static final int PIN_TDES = 14;
    private static final int RSA_KEY = 15;
    private static final int WORK_KEY = 16;
    private static final int MASTER_KEY = 17;

    private void post(int kind, Object a, Object b) {
        if (handler != null && listener != null) {
            handler.post(new ListenerCall(listener, kind, a, b));
        }
    }

    /**
     * Posts a callback of the trade in progress; endTrade drops the ones still pending.
     */
    private void postTrade(int kind, Object a, Object b, long delayMillis) {
        if (handler != null && listener != null) {
            handler.postAtTime(new ListenerCall(listener, kind, a, b), tradeToken, SystemClock.uptimeMillis() + delayMillis);
        }
    }

    /**
     * One listener callback, run on the listener's Handler.
     */
    private static class ListenerCall implements Runnable {
        private final QPOSServiceListener listener;
        private final int kind;
        private final Object a;
        private final Object b;

        ListenerCall(QPOSServiceListener listener, int kind, Object a, Object b) {
            this.listener = listener;
            this.kind = kind;
            this.a = a;
            this.b = b;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            switch (kind) {
                case CONNECTED:
                    listener.onRequestQposConnected();
                    break;
                case DISCONNECTED:
                    listener.onRequestQposDisconnected();
                    break;
                case NO_QPOS:
                    listener.onRequestNoQposDetected();
                    break;
                case ERROR:
                    listener.onError((Error) a);
                    break;
                case QPOS_ID:
                    listener.onQposIdResult((Hashtable<String, String>) a);
                    break;
                case WAITING_USER:
                    listener.onRequestWaitingUser();
                    break;
                case SET_AMOUNT:
                    listener.onRequestSetAmount();
                    break;
                case DO_TRADE:
                    listener.onDoTradeResult((DoTradeResult) a, (Hashtable<String, String>) b);
                    break;
                case TIME:
                    listener.onRequestTime();
                    break;
                case SET_PIN:
                    listener.onRequestSetPin();
                    break;
                case ONLINE_PROCESS:
                    listener.onRequestOnlineProcess((String) a);
                    break;
                case BATCH:
                    listener.onRequestBatchData((String) a);
                    break;
                case TRANS_RESULT:
                    listener.onRequestTransactionResult((TransactionResult) a);
                    break;
                case PIN_TDES:
                    listener.onPinKey_TDES_Result((String) a);
                    break;
                case RSA_KEY:
                    listener.onReturnDownloadRsaPublicKey((HashMap<String, String>) a);
                    break;
                case WORK_KEY:
                    listener.onRequestUpdateWorkKeyResult((UpdateInformationResult) a);
                    break;
                case MASTER_KEY:
                    listener.onReturnSetMasterKeyResult(((Boolean) a).booleanValue());
                    break;
                default:
                    break;
            }
        }
    }
}
