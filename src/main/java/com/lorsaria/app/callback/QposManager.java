/*
 * Acts as the single listener for a Bluetooth card reader driven through QPOSService, turning its
 * callbacks into key set-up steps, card reads and server requests. After a connection,
 * onRequestQposConnected branches on the operation code. Master key flows go from
 * downloadRsaPublicKey through onReturnDownloadRsaPublicKey to a C106 upload. Bind and sign-in
 * flows send a C105 request, and the device's answer to updateWorkKey arrives in
 * onRequestUpdateWorkKeyResult. Trades go from onRequestSetAmount through onDoTradeResult or
 * onRequestOnlineProcess, which store card fields in instance state, to an H103 payment or H104
 * balance query chosen by transType. Operation, transType and amount must therefore be set before
 * the device is connected.
 */
package com.lorsaria.app.callback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dspread.xpos.QPOSService;
import com.dspread.xpos.QPOSService.CommunicationMode;
import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.EmvOption;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.QPOSServiceListener;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.TransactionType;
import com.dspread.xpos.QPOSService.UpdateInformationResult;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.QueryBalanceActivity;
import com.lorsaria.app.activity.SwipingCard;
import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.FullScreenDialog;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.app.view.PayPasswordView;
import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.TLVList;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOUtil;
import org.jpos.tlv.TLVMsg;

/**
 * QPOS 设备回调处理
 */
public class QposManager implements QPOSServiceListener {

    /**
     * Created once, by the first getInstance call, and shared by every later caller.
     */
    static QPOSService qposService;
    /**
     * Static, yet written through instance references by the constructor and by each getInstance
     * call, so dialogs and toasts always use the most recent caller's context and activity.
     */
    static Context context;
    static Activity activity;
    private static QposManager instance;
    /**
     * Decimal amount string entered by the user; formatAmount turns it into whole hundredths
     * before it goes to the device or the server.
     */
    private String amount;
    //默认连接状态，连接成功状态码为：0000，9999：有错误，9998：默认状态（未连接）
    private String connectState;
    //蓝牙名
    private String mposName;
    //蓝牙地址
    private String mposAddress;
    //mpos编号
    private String mposId;
    //mpos序列号
    private String serialNo;
    //mpos广播名
    private String mposBluName;
    //设备操作提示框
    private Dialog dialog;
    //设备操作业务标识 1:绑定终端 2:下载主密钥 3:签到 4:非外放下载主密钥 5:绑定终端并下载工作密钥
    private String operation;
    //该标识为true时，主密钥下载成功后直接关闭界面
    private boolean finishOnSuccess;
    //交易过程中控制输入密码框的显示
    FullScreenDialog fullScreenDialog;
    //交易成功的界面跳转
    private OnActionListener actionListener;

    //刷卡获取的卡号
    private String maskedPan;
    //2磁道
    private String encTrack2;
    /**
     * Filled from the reader's decoded data on the chip and keypad swipe paths;
     * onPinKey_TDES_Result posts its own parameter instead of this field.
     */
    private String pinBlock;
    private String cardSquNo;
    private String dateExpire;
    /**
     * Set only on the chip path and blanked on the swipe path; it is sent only when icFlag is "1".
     */
    private String iccData;
    private String field55;
    /**
     * "1" for chip reads and "0" for swipes; the post methods call equals on it, so it must be set
     * by a card read before any post.
     */
    private String icFlag;
    /**
     * Holds the random key returned by the device after the RSA public key download; it becomes
     * the DF99 value of the uploaded TLV.
     */
    private String randomKey;
    private String mcc;
    /**
     * Defaults to an empty string so H103 sends an empty value when the setter was never called;
     * paymentRate and paymentFee have no such default.
     */
    private String t0Rate = "";
    private String t0Fee = "";
    private String paymentRate;
    private String paymentFee;

    /**
     * Session data such as the token, user, merchant and bound device, read by every request this
     * class builds.
     */
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    BooleanCallback booleanCallback = null;
    //交易是那种业务,1消费,2查询
    int transType;
    //创建后台任务回调结果处理类
    private ResultHandler workKeyHandler = new WorkKeyCallback(this);
    /**
     * Each handler is created once per manager and given this instance, so request results can
     * reach back into it; every request method names the handler that receives its response.
     */
    private ResultHandler workKeySafeHandler = new WorkKeySafeCallback(this);
    private ResultHandler netErrorHandler = new NetErrorCallback(this);
    private ResultHandler terminalKeyHandler = new TerminalKeyCallback(this);

    /**
     * Receives the C105 terminal status response sent by requestTerminalStatus.
     */
    private ResultHandler terminalKeyDialogHandler = new TerminalKeyDialogCallback(this);
    private ResultHandler queryBalanceHandler = new QueryBalanceCallback(this);
    private ResultHandler signatureHandler = new ElectronicSignatureCallback(this);

    /**
     * Leaves connectState null and the static context and activity as they were.
     */
    public QposManager() {
    }

    /**
     * Starts in the not-connected state "9998" described on the connectState field.
     */
    public QposManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.setConnectState("9998");
    }

    /**
     * Only the first call builds the manager, gets the Bluetooth service and registers this
     * listener; later calls just swap in the new context and activity. The listener's Handler is
     * tied to the calling thread's looper, and Looper.myLooper() is null on a thread without one,
     * so the first call belongs on a looper thread such as the UI thread.
     */
    public static QposManager getInstance(Context context, Activity activity) {
        if (instance == null) {
            instance = new QposManager(context, activity);
            qposService = QPOSService.getInstance(CommunicationMode.BLUETOOTH_2Mode);
            if (qposService == null) {
            }
            qposService.setConext(context);
            Handler handler = new Handler(Looper.myLooper());
            qposService.initListener(handler, instance);
        }
        // Runs on every call, so the service keeps reporting to the one shared instance while
        // dialogs go to the newest screen.
        instance.context = context;
        instance.activity = activity;
        return instance;
    }

    /**
     * Returns the character's index among the uppercase hex digits, so 'A' gives 10 and any
     * character outside that set gives -1.
     */
    private static byte hexToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static QPOSService getQposService() {
        return qposService;
    }

    /**
     * Returns null for null or empty input. The string is uppercased first so lowercase digits
     * work, and an odd trailing character is dropped by the integer halving. Example: "0aF1"
     * becomes "0AF1", giving the bytes 0x0A and 0xF1.
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexToByte(hexChars[pos]) << 4 | hexToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so the bytes 0x0A and 0xF1
     * give "0AF1"; null input returns null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4)).append("0123456789ABCDEF".charAt((b & 0x0F)));
        }
        return sb.toString();
    }

    /**
     * Sends C105 using the mposId field rather than the session copy, and the response goes to
     * terminalKeyDialogHandler. Called after connecting for operations "3" and "5".
     */
    final void requestTerminalStatus() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("req_code", "C105");
        param.put("s_token", userSingleton.getS_token());
        param.put("mpos_id", mposId);
        param.put("merchant_id", userSingleton.getMerchantID());
        param.put("device_uuid", userSingleton.getIMEI());
        param.put("user_id", userSingleton.getUserID());
        LogUtils.logError("C105上送");
        //任务执行
        new RequestTask(context, "http://api.example:8844/mobi", param, terminalKeyDialogHandler).execute();
    }

    /**
     * XORs an 8-byte PIN block with a PAN block built from the account number, in the ISO 9564
     * format 0 style. Example: PIN field "06123456FFFFFFFF" with PAN "6222021234567890123" gives
     * the PAN block "0000123456789012" and the result "06122662A9876FED". The PIN block must hold
     * at least 8 bytes, and a PAN shorter than 11 digits after stripping makes the substring
     * throw.
     */
    private String xorPinBlock(String pinBlockHex, String accNo) {
        byte[] pinBlockByte = hexToBytes(pinBlockHex);
        byte[] passwordByte = new byte[8];
        String nextPan = accNo;
        if (nextPan.endsWith("F"))
            nextPan = nextPan.substring(0, nextPan.length() - 1);
        // An 11- or 12-digit PAN is left-padded to 13 digits, the minimum the substring below
        // needs.
        if (nextPan.length() == 11)
            nextPan = "00" + nextPan;
        else if (nextPan.length() == 12)
            nextPan = "0" + nextPan;
        // Takes the 12 digits before the last (check) digit. For the 19-digit example above, that
        // is indices 6 to 17, "123456789012", prefixed with four zeros to make 16 hex characters,
        // or 8 bytes.
        String panBlockHex = "0000" + nextPan.substring(nextPan.length() - 13, nextPan.length() - 1);
        byte[] panBlockByte = hexToBytes(panBlockHex);
        // 异或运算
        for (int i = 0; i < panBlockByte.length; i++) {
            // Walks the 8 PAN block bytes, so only the first 8 PIN block bytes are used.
            int intpassword = (byte) (pinBlockByte[i] ^ panBlockByte[i]);
            passwordByte[i] = (byte) (0xFF & intpassword);
        }
        return bytesToHex(passwordByte);
    }


    /**
     * Parses each element's toString as JSON and copies only mpos_name, mpos_id, serial_no and
     * mpos_status into a new map. Missing keys become null values, and an empty input list returns
     * an empty list.
     */
    List parseDeviceList(List cardlst) {
        List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> listTemp = new ArrayList<Map<String, Object>>();
        if (cardlst.size() != 0) {
            //获取设备列表
            for (int i = 0; i < cardlst.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                Map deviceList = JsonUtils.parseJsonMap(cardlst.get(i).toString());
                map.put("mpos_name", deviceList.get("mpos_name"));
                map.put("mpos_id", deviceList.get("mpos_id"));
                map.put("serial_no", deviceList.get("serial_no"));
                map.put("mpos_status", deviceList.get("mpos_status"));
                lst.add(map);
                listTemp.add(map);
            }
        }
        LogUtils.logDebug(listTemp.toString());
        return listTemp;
    }

    //消费交易 H103
    private void postCardPayment(String maskedPan, String field55, String encTrack2, String pinBlock, String iccData,
                                 String cardSquNo, String icFlag, String dateExpire) {
        // Sends H103 with the amount passed through formatAmount, so amount must hold a parseable
        // number. The masked PAN goes out as both card_no and account_no. Device identity comes
        // from the session copy, not the pending fields, and the response goes to
        // signatureHandler.
        Map<String, String> param = new HashMap<String, String>();
        param.put("req_code", "H103");
        param.put("s_token", userSingleton.getS_token());
        param.put("user_id", userSingleton.getUserID());
        param.put("trans_type", "1");
        param.put("trans_amount", formatAmount(this.amount));
        param.put("order_amount", formatAmount(this.amount));
        param.put("card_no", maskedPan);
        param.put("merchant_id", userSingleton.getMerchantID());
        param.put("terminal_serial_no", userSingleton.getSerial_no());
        param.put("field55", field55);
        param.put("mpos_id", userSingleton.getMPOSID());
        param.put("track_two_data", encTrack2);
        param.put("password", pinBlock);
        param.put("account_no", maskedPan);
        param.put("longitude", "23");
        param.put("latitude", "103");
        param.put("device_uuid", userSingleton.getIMEI());
        param.put("dateExpire", dateExpire);
        param.put("mcc", mcc);
        param.put("t0_rate", t0Rate);
        param.put("t0_fee", t0Fee);
        param.put("payment_rate", paymentRate);
        param.put("payment_fee", paymentFee);
        // Chip data and the card sequence number are added only for chip reads; a null icFlag
        // would throw here.
        if (icFlag.equals("1")) {
            param.put("ic_card_data", iccData);
            param.put("card_serial_number", cardSquNo);
        }
        LogUtils.logInfo("H103上送");
        //任务执行
        new RequestTask(context, "http://api.example:8844/mobi", param, signatureHandler).execute();
    }

    //余额查询 H104
    private void postCardRequest(String maskedPan, String field55, String encTrack2, String pinBlock, String iccData,
                                 String cardSquNo, String icFlag, String dateExpire) {
        // Sends H104 with the same card fields as H103 but no amount, MCC or rates; the response
        // goes to queryBalanceHandler.
        Map<String, String> param = new HashMap<String, String>();
        param.put("req_code", "H104");
        param.put("s_token", userSingleton.getS_token());
        param.put("user_id", userSingleton.getUserID());
        param.put("trans_type", "1");
        param.put("card_no", maskedPan);
        param.put("merchant_id", userSingleton.getMerchantID());
        param.put("terminal_serial_no", userSingleton.getSerial_no());
        param.put("field55", field55);
        param.put("mpos_id", userSingleton.getMPOSID());
        param.put("track_two_data", encTrack2);
        param.put("password", pinBlock);
        param.put("account_no", maskedPan);
        param.put("longitude", "23");
        param.put("latitude", "103");
        param.put("device_uuid", userSingleton.getIMEI());
        param.put("dateExpire", dateExpire);
        if (icFlag.equals("1")) {
            param.put("ic_card_data", iccData);
            param.put("card_serial_number", cardSquNo);
        }
        LogUtils.logError("H104上送");
        //任务执行
        new RequestTask(context, "http://api.example:8844/mobi", param, queryBalanceHandler).execute();
    }

    //查询终端设备列表
    final void queryDevices() {
        // Starts from the session's parameter map instead of a new one, and sends the response to
        // a new DeviceListCallback.
        Map<String, String> param = userSingleton.getParamMap();
        param.put("req_code", "D101");
        param.put("s_token", userSingleton.getS_token());
        param.put("user_id", userSingleton.getUserID());
        param.put("merchant_id", userSingleton.getMerchantID());
        //任务执行
        new RequestTask(context, "http://api.example:8844/mobi", param, new DeviceListCallback(this)).execute();
    }

    /**
     * Used for operation "2": sends the packed key TLV as C106, with its answer handled by
     * workKeyHandler.
     */
    private void uploadTerminalKey(String terminalKey) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("req_code", "C106");
        param.put("s_token", userSingleton.getS_token());
        param.put("mpos_id", userSingleton.getMPOSID());
        param.put("merchant_id", userSingleton.getMerchantID());
        param.put("terminal_key", terminalKey);
        param.put("terminal_seq", userSingleton.getSerial_no());
        param.put("device_uuid", userSingleton.getIMEI());
        param.put("user_id", userSingleton.getUserID());
        //任务执行
        new RequestTask(context, "http://api.example:8844/mobi", param, workKeyHandler).execute();
    }

    /**
     * Used for operation "4": sends the same C106 fields as uploadTerminalKey and differs only in
     * handing the answer to workKeySafeHandler.
     */
    private void uploadSafeTerminalKey(String terminalKey) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("req_code", "C106");
        param.put("s_token", userSingleton.getS_token());
        param.put("mpos_id", userSingleton.getMPOSID());
        param.put("merchant_id", userSingleton.getMerchantID());
        param.put("terminal_key", terminalKey);
        param.put("terminal_seq", userSingleton.getSerial_no());
        param.put("device_uuid", userSingleton.getIMEI());
        param.put("user_id", userSingleton.getUserID());
        //任务执行
        new RequestTask(context, "http://api.example:8844/mobi", param, workKeySafeHandler).execute();
    }

    /**
     * Builds an 8-byte PIN field: byte 0 is the digit count, then the digits packed two per byte,
     * with an odd last digit padded by F and the remaining bytes set to 0xFF. Example: "123456"
     * gives "06123456FFFFFFFF", and "12345" gives "0512345FFFFFFFFF". A one-digit or empty PIN
     * skips the loops, leaving bytes 1 to 7 zero. Parse or index errors are swallowed, and the
     * partly filled block is returned.
     */
    private static byte[] encodePinField(String pinField) {
        int pinLen = pinField.length();
        String pinLenStr = new Integer(pinLen).toString();
        byte[] pinBlock = new byte[8];
        int oddLen = 0;
        try {
            // Parses the length back from its decimal string, so byte 0 is simply pinLen.
            pinBlock[0] = (byte) Integer.parseInt(pinLenStr, 10);
            int value = 0;
            if (pinLen % 2 == 0) {
                oddLen = 1;
                for (int i = 0; i < pinLen; i += 2, oddLen++) {
                    value = Integer.parseInt(pinField.substring(i, i + 2), 16);
                    pinBlock[oddLen] = (byte) value;
                    // After the last pair, fills the bytes that follow with 0xFF; a 14-digit PIN
                    // reaches byte 7 and leaves nothing to fill.
                    if (i == pinLen - 2) {
                        if (oddLen < 7) {
                            int pos = oddLen + 1;
                            for (int j = pos; j < 8; j++) {
                                pinBlock[j] = (byte) 255;
                            }
                        }
                    }
                }
            } else {
                oddLen = 1;
                for (int i = 0; i < pinLen - 1; i += 2, oddLen++) {
                    String tmp2 = pinField.substring(i, i + 2);
                    value = Integer.parseInt(tmp2, 16);
                    pinBlock[oddLen] = (byte) value;
                    // The last full pair sits at pinLen - 3 for odd lengths; the lone final digit
                    // then goes into the next byte with F as its low nibble.
                    if (i == pinLen - 3) {
                        String tmp3 = pinField.substring(pinLen - 1) + "F";
                        value = Integer.parseInt(tmp3, 16);
                        pinBlock[oddLen + 1] = (byte) value;
                        if (oddLen + 1 < 7) {
                            int pos = oddLen + 2;
                            for (int j = pos; j < 8; j++) {
                                pinBlock[j] = (byte) 255;
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
        return pinBlock;
    }

    public String getMposAddress() {
        return mposAddress;
    }

    /**
     * The type is passed to PinEntryCallback: 1 comes from the swipe path in onDoTradeResult and 2
     * from the device's onRequestSetPin.
     */
    protected View createPinView(int type) {
        PayPasswordView payPasswordView = PayPasswordView.create("0", activity, new PinEntryCallback(this,type));
        return payPasswordView.getRootView();
    }

    /**
     * Hex-encodes through jPOS ISOUtil; importMasterKey uses it to pass the DF02 value to the
     * device.
     */
    public String toHexString(byte[] value) {
        return new String(ISOUtil.hexString(value));
    }

    /**
     * 交易类型
     */
    public void setTransType(int transType) {
        // Read by onRequestSetAmount, onDoTradeResult, handleCardData, onPinKey_TDES_Result and
        // the success paths, where 1 means payment and 2 means balance query.
        this.transType = transType;
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setBooleanCallback(BooleanCallback booleanCallback) {
        this.booleanCallback = booleanCallback;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * Called from onRequestOnlineProcess with decoded chip data. It stores the PAN, track 2, PIN
     * block, chip data and card sequence number in the fields, marks the read as chip and blanks
     * field55. It then posts according to transType. A missing expiryDate entry would throw a
     * NullPointerException.
     */
    public void handleCardData(Hashtable decodeData) {
        //卡号
        maskedPan = (String) decodeData.get("maskedPAN");
        String expiryDate = (String) decodeData.get("expiryDate");
        String cardHolderName = (String) decodeData.get("cardholderName");
        String ksn = (String) decodeData.get("ksn");
        String serviceCode = (String) decodeData.get("serviceCode");
        String track1Length = (String) decodeData.get("track1Length");
        String track2Length = (String) decodeData.get("track2Length");
        String track3Length = (String) decodeData.get("track3Length");
        String encTracks = (String) decodeData.get("encTracks");
        String encTrack1 = (String) decodeData.get("encTrack1");
        //磁道2数据
        encTrack2 = (String) decodeData.get("encTrack2");
        String encTrack3 = (String) decodeData.get("encTrack3");
        String partialTrack = (String) decodeData.get("partialTrack");
        //pin密钥
        String pinKsn = (String) decodeData.get("pinKsn");
        //磁道密钥
        String trackKsn = (String) decodeData.get("trackksn");
        //密码PIN
        pinBlock = (String) decodeData.get("pinBlock");
        //卡号
        String encPAN = (String) decodeData.get("encPAN");
        String trackRandomNumber = (String) decodeData.get("trackRandomNumber");
        String pinRandomNumber = (String) decodeData.get("pinRandomNumber");
        //ic卡数据域
        iccData = (String) decodeData.get("iccdata");
        //55域
        field55 = "";
        //ic卡序列号
        cardSquNo = (String) decodeData.get("cardSquNo");
        // The chip flag makes the post add ic_card_data and card_serial_number. Expiry is cut to
        // its first four characters, so "251231" becomes "2512" while "2512" stays as it is.
        icFlag = "1";
        //有效期
        dateExpire = expiryDate.length() > 4 ? expiryDate.substring(0, 4) : expiryDate;
        //按交易类型上送
        if (transType == 1) {
            // Only transType 1 or 2 posts; any other value leaves the read unsent, unlike the
            // swipe path, which treats every non-1 value as a query.
            postCardPayment(maskedPan, field55, encTrack2, pinBlock, iccData, cardSquNo, icFlag, dateExpire);
        } else if (transType == 2) {
            postCardRequest(maskedPan, field55, encTrack2, pinBlock, iccData, cardSquNo, icFlag, dateExpire);
        }
    }

    /**
     * 用于控制密钥下载成功后是否关闭Activity
     *
     * @param finishOnSuccess
     */
    public void setFinishOnSuccess(boolean finishOnSuccess) {
        // Read by onReturnSetMasterKeyResult: when true, a successful master key write closes the
        // activity at once instead of showing a confirmation dialog.
        this.finishOnSuccess = finishOnSuccess;
    }


    public String getRandomKey() {
        return randomKey;
    }

    public void setT0Rate(String t0Rate) {
        this.t0Rate = t0Rate;
    }

    public void setT0Fee(String t0Fee) {
        this.t0Fee = t0Fee;
    }

    public String getConnectState() {
        return connectState;
    }

    public void setPaymentRate(String paymentRate) {
        this.paymentRate = paymentRate;
    }

    /**
     * Clears the field after dismissing, so repeated calls from several callbacks do nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setPaymentFee(String paymentFee) {
        this.paymentFee = paymentFee;
    }

    /**
     * 查询用户信息 D104
     */
    public void queryUserInfo() {
        // Sends D104, taking termNo from the session's device id and memberNo from the phone
        // number; the response goes to netErrorHandler.
        Map<String, String> param = new HashMap<String, String>();
        param.put("req_code", "D104");
        param.put("s_token", userSingleton.getS_token());
        param.put("termNo", userSingleton.getMPOSID());
        param.put("merchant_id", userSingleton.getMerchantID());
        param.put("device_uuid", userSingleton.getIMEI());
        param.put("user_id", userSingleton.getUserID());
        param.put("memberNo", userSingleton.getPhoneNo());
        //任务执行
        new RequestTask(context, "http://api.example:8844/mobi", param, netErrorHandler).execute();
    }

    /**
     * 设备操作业务标识
     */
    public void setOperation(String operation) {
        // Codes used here: "1" bind, "2" master key download, "3" sign-in, "4" non-exposed master
        // key download, "5" bind plus work key download. Several callbacks call equals on it, so
        // it must be set before connecting.
        this.operation = operation;
    }

    /**
     * mpos 序列号
     */
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * 蓝牙名称
     *
     * @param mposBluName
     */
    public void setMposBluName(String mposBluName) {
        this.mposBluName = mposBluName;
    }

    /**
     * mpos 编号
     */
    public void setMposId(String mposId) {
        // requestTerminalStatus reads this field directly, so it must be set before connecting for
        // operations "3" and "5".
        this.mposId = mposId;
    }

    /**
     * mpos 蓝牙地址
     */
    public void setMposAddress(String mposAddress) {
        // Also the address onReturnSetMasterKeyResult disconnects from after a master key write.
        this.mposAddress = mposAddress;
    }

    /**
     * mpos 蓝牙名
     */
    public void setMposName(String mposName) {
        this.mposName = mposName;
    }

    /**
     * 输入金额
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }


    /**
     * 设值蓝牙连接状态
     */
    public void setConnectState(String connectState) {
        this.connectState = connectState;
    }

    /**
     * Multiplies by 100, formats with two decimals, then drops everything from the decimal point
     * on. Example: "12.5" becomes 1250.0, then "1250.00", then "1250"; "12.345" becomes "1234". A
     * null or non-numeric amount throws from parseDouble.
     */
    public String formatAmount(String amount) {
        DecimalFormat df = new DecimalFormat("#0.00");
        double amount_origin = Double.parseDouble(amount);
        df.format(amount_origin);
        LogUtils.logDebug("输入金额  test--double" + df.format(Double.parseDouble(amount) * 100));
        String format = df.format(Double.parseDouble(amount) * 100);
        String amount_fixed = format.substring(0, format.indexOf("."));
        LogUtils.logDebug("输入金额  test--intNumber" + amount_fixed);
        return amount_fixed;
    }

    /**
     * 操作过程操作弹框的处理
     */
    public void showErrorDialog(String errorInfo) {
        try {
            String message = errorInfo.trim();
            MessageDialog messageDialog = new MessageDialog(context, R.style.MyDialog, false, message);
            messageDialog.setCallback(new FinishActivityCallback(this));
            messageDialog.show();
        } catch (Exception e) {
            ToastUtils.showToast(errorInfo);
        }
    }

    /**
     * Same fallback as showErrorDialog, but without trimming and without a confirm callback, so
     * the screen stays open.
     */
    public void showDialog(String errorInfo) {
        try {
            MessageDialog messageDialog = new MessageDialog(context, R.style.MyDialog, false, errorInfo);
            messageDialog.show();
        } catch (Exception e) {
            ToastUtils.showToast(errorInfo);
        }
    }

    @Override
    public void onRequestWaitingUser() {
        LogUtils.logDebug("onRequestWaitingUser()");
        dismissDialog();
        Toast.makeText(context, "请刷卡或插卡", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQposInfoResult(Hashtable<String, String> posInfoData) {
        String isSupportedTrack1 = posInfoData.get("isSupportedTrack1") != null ? posInfoData.get("isSupportedTrack1") : "";
        String isSupportedTrack2 = posInfoData.get("isSupportedTrack2") != null ? posInfoData.get("isSupportedTrack2") : "";
        String isSupportedTrack3 = posInfoData.get("isSupportedTrack3") != null ? posInfoData.get("isSupportedTrack3") : "";
        String bootloaderVersion = posInfoData.get("bootloaderVersion") != null ? posInfoData.get("bootloaderVersion") : "";
        String firmwareVersion = posInfoData.get("firmwareVersion") != null ? posInfoData.get("firmwareVersion") : "";
        String isUsbConnected = posInfoData.get("isUsbConnected") != null ? posInfoData.get("isUsbConnected") : "";
        String isCharging = posInfoData.get("isCharging") != null ? posInfoData.get("isCharging") : "";
        String batteryLevel = posInfoData.get("batteryLevel") != null ? posInfoData.get("batteryLevel") : "";
        String hardwareVersion = posInfoData.get("hardwareVersion") != null ? posInfoData.get("hardwareVersion") : "";
    }

    /**
     * Answer to getQposId, requested after connecting for operations "1" and "5". It closes the
     * shared loading dialog, ignoring any failure, and stores whether the reader has a keypad.
     * That choice later decides how a swiped card's PIN is collected.
     */
    @Override
    public void onQposIdResult(Hashtable<String, String> posIdTable) {
        try {
            if (DialogHolder.loadDialog != null && DialogHolder.loadDialog.isShowing()) {
                DialogHolder.loadDialog.cancel();
            }
        } catch (Exception e) {
        }
        String posId = posIdTable.get("posId") != null ? posIdTable.get("posId") : "";
        String cSn = posIdTable.get("csn") != null ? posIdTable.get("csn") : "";
        // A missing isKeyboard entry is stored as "false", which sends swipes to the on-screen PIN
        // view.
        String isKeyboard = posIdTable.get("isKeyboard") == null ? "false" : posIdTable.get("isKeyboard").toString();
        //是否是键盘POS
        userSingleton.setIsKeyboard(isKeyboard);
        Intent intent = new Intent();
        // Only the bind operation continues from here, with the same listener call for transType 1
        // and 2; operation "5" waits for the work key result instead.
        if (operation.equals("1")) {
            if (transType == 1) {
                if (actionListener != null)
                    actionListener.onAction();
            } else if (transType == 2) {
                if (actionListener != null)
                    actionListener.onAction();
            }
        }
    }


    @Override// 获取到输入密码时
    public void onReturnGetPinResult(Hashtable<String, String> result) {
        String pinBlock = result.get("pinBlock");
        String pinKsn = result.get("pinKsn");
    }

    /**
     * Every error marks the connection as "9999" and closes the progress dialog. Listed errors
     * then show a message whose confirmation goes to FinishActivityCallback, while unlisted errors
     * show nothing.
     */
    @Override
    public void onError(Error errorState) {
        dismissDialog();
        connectState = "9999";
        if (errorState == Error.CMD_NOT_AVAILABLE) {
            showErrorDialog(activity.getString(R.string.command_not_available));
        } else if (errorState == Error.TIMEOUT) {
            showErrorDialog(activity.getString(R.string.device_no_response));
        } else if (errorState == Error.DEVICE_RESET) {
            showErrorDialog(activity.getString(R.string.device_reset));
        } else if (errorState == Error.UNKNOWN) {
            showErrorDialog(activity.getString(R.string.unknown_error));
        } else if (errorState == Error.DEVICE_BUSY) {
            showErrorDialog("设备繁忙，请稍后再试。");
        } else if (errorState == Error.INPUT_OUT_OF_RANGE) {
            showErrorDialog(activity.getString(R.string.out_of_range));
        } else if (errorState == Error.INPUT_INVALID_FORMAT) {
            showErrorDialog("报错：输入格式无效。");
        } else if (errorState == Error.INPUT_ZERO_VALUES) {
            showErrorDialog(activity.getString(R.string.zero_values));
        } else if (errorState == Error.INPUT_INVALID) {
            showErrorDialog(activity.getString(R.string.input_invalid));
        } else if (errorState == Error.CASHBACK_NOT_SUPPORTED) {
            showErrorDialog(activity.getString(R.string.cashback_not_supported));
        } else if (errorState == Error.CRC_ERROR) {
            showErrorDialog(activity.getString(R.string.crc_error));
        } else if (errorState == Error.COMM_ERROR) {
            showErrorDialog(activity.getString(R.string.comm_error));
        } else if (errorState == Error.MAC_ERROR) {
            showErrorDialog(activity.getString(R.string.mac_error));
        } else if (errorState == Error.CMD_TIMEOUT) {
            showErrorDialog(activity.getString(R.string.cmd_timeout));
        }
    }

    /**
     * Result of the setMasterKey call in importMasterKey. On success the activity closes at once
     * or after a confirmation, depending on finishOnSuccess. On failure a dialog with a no-op
     * confirm is shown. Either way the reader is then disconnected at mposAddress.
     */
    @Override
    public void onReturnSetMasterKeyResult(boolean isSuccess) {
        LogUtils.logDebug("SetMasterKeyResult == success");

        if (isSuccess) {
            if (finishOnSuccess) {
                activity.finish();
            } else {
                try {
                    MessageDialog messageDialog = new MessageDialog(activity, R.style.MyDialog, false, "下载主密钥成功");
                    messageDialog.setCallback(new FinishOnConfirmCallback(this));
                    messageDialog.show();
                } catch (Exception e) {
                    ToastUtils.showToast("下载主密钥成功");
                }
            }
        } else {
            MessageDialog messageDialog = new MessageDialog(context, R.style.MyDialog, false, activity.getString(R.string.download_failure));
            messageDialog.setCallback(new NoOpConfirmCallback(this));
            messageDialog.show();
        }
        qposService.disconnectBT(mposAddress);
    }

    @Override
    public void onBluetoothBondTimeout() {

    }

    @Override
    public void onBluetoothBonding() {

    }

    @Override
    public void onBluetoothBonded() {

    }

    @Override
    public void onBluetoothBondFailed() {

    }

    @Override
    public void onConfirmAmountResult(boolean isTrue) {

    }

    /**
     * Clears the session's device name and address and returns to the not-connected state "9998".
     */
    @Override
    public void onRequestQposDisconnected() {
        LogUtils.logDebug("结束");
        dismissDialog();
        userSingleton.setMPOSName("");
        userSingleton.setMPOSAddress("");
        connectState = "9998";
    }

    /**
     * Connection attempt failed: closes the loading dialog, resets the state to "9998" and tells
     * the user.
     */
    @Override
    public void onRequestNoQposDetected() {
        try {
            if (DialogHolder.loadDialog != null && DialogHolder.loadDialog.isShowing()) {
                DialogHolder.loadDialog.cancel();
            }
        } catch (Exception e) {
        }
        connectState = "9998";
        Toast.makeText(context, "装置连接失败", Toast.LENGTH_SHORT).show();
        LogUtils.logDebug("装置连接失败");
    }

    /**
     * Chip online step: the TLV is decoded into a table, the same TLV string is handed back to the
     * device through sendOnlineProcessResult, and only then is the card data posted through
     * handleCardData. The server's answer is not passed back to the device here.
     */
    @Override
    public void onRequestOnlineProcess(String tlv) {
        LogUtils.logError("tlv:" + tlv);
        Hashtable<String, String> decodeData = qposService.anlysEmvIccData(tlv);
        LogUtils.logError(decodeData.toString());
        qposService.sendOnlineProcessResult(tlv);
        handleCardData(decodeData);
    }

    /**
     * Marks the connection as "0000" and runs the step named by the operation code. An unknown
     * code changes only the state, and a null code throws at the first equals.
     */
    @Override
    public void onRequestQposConnected() {
        connectState = "0000";
        LogUtils.logDebug("连接成功");
        Toast.makeText(context, "连接成功", Toast.LENGTH_SHORT).show();
        try {
            if (DialogHolder.loadDialog != null && DialogHolder.loadDialog.isShowing()) {
                DialogHolder.loadDialog.cancel();
            }

        } catch (Exception e) {
        }

        //绑定终端
        if (operation.equals("1")) {
            // Asks for the device id, which arrives in onQposIdResult. The pending device fields
            // are copied into the session, because later requests read the device id and serial
            // number from there.
            qposService.getQposId();
            userSingleton.setMPOSName(mposName);
            userSingleton.setMPOSAddress(mposAddress);
            userSingleton.setMPOSID(mposId);
            userSingleton.setMPOSBluName(mposBluName);
            userSingleton.setSerial_no(serialNo);
            //绑定终端和密钥下载
        } else if (operation.equals("5")) {
            // Bind plus key download does the bind steps and also requests terminal status, so
            // both the device id and the C105 answer are pending.
            qposService.getQposId();
            userSingleton.setMPOSName(mposName);
            userSingleton.setMPOSAddress(mposAddress);
            userSingleton.setMPOSID(mposId);
            userSingleton.setMPOSBluName(mposBluName);
            userSingleton.setSerial_no(serialNo);
            // 获取终端密钥
            requestTerminalStatus();
        }
        //下载主密钥
        else if (operation.equals("2")) {
            // Only the address, serial number and device id are copied before the RSA public key
            // download; its answer arrives in onReturnDownloadRsaPublicKey.
            userSingleton.setMPOSAddress(mposAddress);
            userSingleton.setSerial_no(serialNo);
            userSingleton.setMPOSID(mposId);
            qposService.downloadRsaPublicKey(2, "A000000333", "01", "D17FD8E655FEE23D60D22AB1391C9ACE25B7D564E8DE281FF29C21CD97EB60B93B48BE488310E837E9E60373EF9AC39AF8890F2A695D2A36C18A2C998A6CFB4DE4E502B5E3389B6C2373F0595AEDCFF824CF24B25031E18302F943F243B628074954883F0BB43B4A7B83A9DCE7B3438710639E9B5B111523A3B36E958DCD210D", "010001", 60);

            //下载工作密钥
        } else if (operation.equals("3")) {
            // Sign-in copies the full device identity and then asks the server for terminal
            // status.
            userSingleton.setMPOSName(mposName);
            userSingleton.setMPOSAddress(mposAddress);
            userSingleton.setMPOSID(mposId);
            userSingleton.setMPOSBluName(mposBluName);
            userSingleton.setSerial_no(serialNo);
            // 获取终端密钥
            requestTerminalStatus();

        }
        //非外放下载主密钥
        else if (operation.equals("4")) {
            // Sends the same download as operation "2"; the two differ only in which upload method
            // onReturnDownloadRsaPublicKey calls.
            userSingleton.setMPOSAddress(mposAddress);
            userSingleton.setSerial_no(serialNo);
            userSingleton.setMPOSID(mposId);
            qposService.downloadRsaPublicKey(2, "A000000333", "01", "D17FD8E655FEE23D60D22AB1391C9ACE25B7D564E8DE281FF29C21CD97EB60B93B48BE488310E837E9E60373EF9AC39AF8890F2A695D2A36C18A2C998A6CFB4DE4E502B5E3389B6C2373F0595AEDCFF824CF24B25031E18302F943F243B628074954883F0BB43B4A7B83A9DCE7B3438710639E9B5B111523A3B36E958DCD210D", "010001", 60);

        }
    }

    @Override
    public void onRequestSelectEmvApp(ArrayList<String> appList) {
        LogUtils.logDebug("请选择App -- S");
        dismissDialog();
    }

    /**
     * Branches on how the card was read. With no card the activity closes. A chip card starts the
     * EMV flow, which continues through the listener callbacks and reaches onRequestOnlineProcess
     * for the online step. Other non-swipe results only show a toast. For swipes, formatID selects
     * the branch, and only the final else branch stores fields and goes on to a post or the PIN
     * screen.
     */
    @Override
    public void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData) {
        if (result == DoTradeResult.NONE) {
            Toast.makeText(context, context.getString(R.string.no_card_detected), Toast.LENGTH_SHORT).show();
            activity.finish();
        } else if (result == DoTradeResult.ICC) {
            Toast.makeText(context, context.getString(R.string.icc_card_inserted), Toast.LENGTH_SHORT).show();
            LogUtils.logDebug("EMV ICC Start");
            qposService.doEmvApp(EmvOption.START);
        } else if (result == DoTradeResult.NOT_ICC) {
            Toast.makeText(context, context.getString(R.string.card_inserted), Toast.LENGTH_SHORT).show();
        } else if (result == DoTradeResult.BAD_SWIPE) {
            Toast.makeText(context, context.getString(R.string.bad_swipe), Toast.LENGTH_SHORT).show();
        } else if (result == DoTradeResult.MCR) {
            LogUtils.logError("decodeData: " + decodeData);
            Toast.makeText(context, context.getString(R.string.card_swiped), Toast.LENGTH_SHORT).show();
            // Every swipe must carry formatID, because equals is called on it directly.
            String formatID = decodeData.get("formatID");
            // For these format ids and for "FF", values are only read into locals or printed;
            // nothing is stored or posted.
            if (formatID.equals("31") || formatID.equals("40") || formatID.equals("37") || formatID.equals("17") || formatID.equals("11") || formatID.equals("10")) {
                String maskedPAN = decodeData.get("maskedPAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = decodeData.get("cardholderName");
                String serviceCode = decodeData.get("serviceCode");
                String trackblock = decodeData.get("trackblock");
                String psamId = decodeData.get("psamId");
                String posId = decodeData.get("posId");
                String pinblock = decodeData.get("pinblock");
                String macblock = decodeData.get("macblock");
                String activateCode = decodeData.get("activateCode");
                String trackRandomNumber = decodeData.get("trackRandomNumber");
                System.out.println("卡：" + maskedPAN);
            } else if (formatID.equals("FF")) {
                String type = decodeData.get("type");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
            } else {
                //卡号
                maskedPan = decodeData.get("maskedPAN");
                //有效期
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                //服务码
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                //磁道2数据
                encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                //pin密钥
                String pinKsn = decodeData.get("pinKsn");
                //磁道密钥
                String trackKsn = decodeData.get("trackksn");
                //密码PIN
                pinBlock = decodeData.get("pinBlock");
                //卡号
                String encPAN = decodeData.get("encPAN");
                //磁道随机数
                String trackRandomNumber = decodeData.get("trackRandomNumber");
                String pinRandomNumber = decodeData.get("pinRandomNumber");
                //ic卡数据域
                iccData = "";
                //55域
                field55 = "";
                //ic卡序列号
                cardSquNo = "";
                // Marks the read as a swipe, so the post omits the chip fields that were blanked
                // just above.
                icFlag = "0";
                //有效期
                dateExpire = expiryDate.length() > 4 ? expiryDate.substring(0, 4) : expiryDate;
                //输入密码
                //键盘POS	 输入密码
                if (userSingleton.getIsKeyboard().equals("true")) {
                    if (transType == 1) {
                        postCardPayment(maskedPan, field55, encTrack2, pinBlock, iccData, cardSquNo, icFlag, dateExpire);
                    } else {
                        postCardRequest(maskedPan, field55, encTrack2, pinBlock, iccData, cardSquNo, icFlag, dateExpire);
                    }
                } else {
                    //无键盘 输入密码
                    fullScreenDialog = new FullScreenDialog(activity, createPinView(1));
                    fullScreenDialog.show();
                }
            }
        } else if (result == DoTradeResult.NO_RESPONSE) {
        }
    }

    /**
     * The device asks for the amount: payments send the formatted amount, queries send an empty
     * amount with the inquiry type, and any other transType sends nothing.
     */
    @Override
    public void onRequestSetAmount() {
        LogUtils.logDebug("输入金额 -- S");
        TransactionType transationType = TransactionType.PAYMENT;
        //销售
        if (transType == 1) {
            qposService.setAmount(formatAmount(this.amount), "12", "156", TransactionType.PAYMENT);
            //查询
        } else if (transType == 2) {
            qposService.setAmount("", "12", "156", TransactionType.INQUIRY);
        }
    }

    /**
     * Closes the progress dialog and reports failures with toasts. A cancel closes the loading
     * dialog on the balance screen or finishes the swipe screen, and other results do nothing
     * more.
     */
    @Override
    public void onRequestTransactionResult(TransactionResult arg0) {
        LogUtils.logDebug("onRequestTransactionResult");
        dismissDialog();
        if (arg0 == TransactionResult.CARD_NOT_SUPPORTED) {
            ToastUtils.showToast("不支持此卡");
        } else if (arg0 == TransactionResult.DEVICE_ERROR) {
            ToastUtils.showToast("设备出错");
        } else if (arg0 == TransactionResult.NOT_ICC) {
            ToastUtils.showToast("该卡不是ICC卡");
        } else if (arg0 == TransactionResult.MISSING_MANDATORY_DATA) {
            ToastUtils.showToast("数据丢失");
        } else if (arg0 == TransactionResult.CANCEL) {
            if (activity instanceof QueryBalanceActivity) {
                if (DialogHolder.loadDialog != null && DialogHolder.loadDialog.isShowing()) {
                    DialogHolder.loadDialog.cancel();
                }
            }else if (activity instanceof SwipingCard) {
                activity.finish();
            }


        }
    }

    @Override
    public void onRequestTransactionLog(String arg0) {
        dismissDialog();
    }

    @Override
    public void onRequestBatchData(String tlv) {
        LogUtils.logDebug("ICC交易结束");
        String tlv_data = tlv;
        LogUtils.logDebug("tlv:" + tlv_data);
    }

    /**
     * 终端请求联网
     */
    @Override
    public void onRequestIsServerConnected() {
        // Always answers that the server is connected, without checking the network.
        LogUtils.logDebug("在线过程请求");
        dismissDialog();
        qposService.isServerConnected(true);
    }

    /**
     * 请求更新密钥返回结果
     */
    @Override
    public void onRequestUpdateWorkKeyResult(UpdateInformationResult result) {
        // Answer to udpateWorkKey, sent from updateWorkKey. On success, bind flows call the action
        // listener and sign-in shows a confirmation. Failures show errors only for operations "1"
        // and "3", so operation "5" gets no message. Packet errors close the screen for bind but
        // only show a dialog for sign-in.
        LogUtils.logDebug("进入：onRequestUpdateWorkKeyResult");
        if (result == UpdateInformationResult.UPDATE_SUCCESS) {
            // 绑定终端
            if (operation.equals("1") || operation.equals("5")) {
                //下载秘钥返回结果处理
                if (operation.equals("5")) {
                    // 只保留当前设备，并将其状态置为1
                    List list = userSingleton.getDeviceList();
                    // Keeps only devices whose name matches the one just bound and sets their
                    // status to "1"; the matching maps are changed in place, so any other holder
                    // of those maps sees the new status too.
                    List listDevice = new ArrayList();
                    for (Map map : (List<Map>) list) {
                        // A device entry without mpos_name would throw here, and every entry with
                        // a duplicate name is kept.
                        if (map.get("mpos_name").equals(mposName)) {
                            map.put("mpos_status", "1");
                            listDevice.add(map);
                        }
                    }
                    userSingleton.setDeviceList(listDevice);
                }
                Intent intent = new Intent();
                if (transType == 1) {
                    if (actionListener != null)
                        actionListener.onAction();
                } else if (transType == 2) {
                    if (actionListener != null)
                        actionListener.onAction();
                }
            }
            //签到流程
            else if (operation.equals("3")) {
                try {
                    MessageDialog messageDialog = new MessageDialog(context, "签到成功");
                    messageDialog.setCallback(new ConfirmActionCallback(this));
                    messageDialog.show();
                } catch (Exception e) {
                    ToastUtils.showToast("签到成功");
                }
            }
        } else if (result == UpdateInformationResult.UPDATE_FAIL) {
            if (operation.equals("1")) {
                showErrorDialog("密钥已过期，请重新绑定终端");
            } else if (operation.equals("3")) {
                showErrorDialog("密钥已过期，请重新绑定终端");
            }
        } else if (result == UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR) {
            if (operation.equals("1")) {
                showErrorDialog("update work key packet vefiry error");
            } else if (operation.equals("3")) {
                showDialog("update work key packet vefiry error");
            }
        } else if (result == UpdateInformationResult.UPDATE_PACKET_LEN_ERROR) {
            if (operation.equals("1")) {
                showErrorDialog("update work key packet len error");
            } else if (operation.equals("3")) {
                showDialog("update work key packet len error");
            }
        }
    }

    /**
     * A null map is only logged, which ends the master key flow with no message to the user.
     * Otherwise the random key is stored, wrapped with two fixed tags into a TLV list, packed, and
     * uploaded by the method that matches the operation. Operations other than "2" and "4" stop
     * after storing the key.
     */
    @Override
    public void onReturnDownloadRsaPublicKey(HashMap<String, String> map) {
        if (map == null) {
            LogUtils.logDebug("MainActivity++++++++++++++map == null");
        } else {
            String randomKeyLen = map.get("randomKeyLen");
            String randomKey = map.get("randomKey");
            String randomKeyCheckValueLen = map.get("randomKeyCheckValueLen");
            String randomKeyCheckValue = map.get("randomKeyCheckValue");
            LogUtils.logError("下载主密钥返回map:" + map.toString());
            this.randomKey = randomKey;
            //构造终端主密钥，62域TLV数据
            TLVList tlvList = new TLVList();
            tlvList.append(0x9F06, "DF00000013");
            tlvList.append(0x9F22, "01");
            tlvList.append(0xDF99, this.randomKey);
            // The packed bytes are turned into a string by the TLV list, and that string is what
            // goes to the server as terminal_key.
            byte[] packData = tlvList.pack();
            String key62TLVValve = tlvList.getStringValue(packData);
            LogUtils.logError("key62TLVValve:" + key62TLVValve);
            if (operation.equals("2")) {
                // 上传加密终端主密钥
                uploadTerminalKey(key62TLVValve);
            }
            //非外放
            else if (operation.equals("4")) {
                uploadSafeTerminalKey(key62TLVValve);
            }
        }
    }

    @Override
    public void onReturnCustomConfigResult(boolean isSuccess, String result) {

    }

    @Override
    public void onGetPosComm(int amount, String orderID, String maskedPAN) {

    }

    @Override
    public void onWriteBusinessCardResult(boolean isSuccess) {

    }

    /**
     * Called with the device-encrypted PIN block after sendPinKey; the parameter is posted in
     * place of the pinBlock field, together with the card fields stored from the swipe. Any
     * transType other than 1 is sent as a query.
     */
    @Override
    public void onPinKey_TDES_Result(String pinBlock) {
        if (transType == 1) {
            postCardPayment(maskedPan, field55, encTrack2, pinBlock, iccData, cardSquNo, icFlag, dateExpire);
        } else {
            postCardRequest(maskedPan, field55, encTrack2, pinBlock, iccData, cardSquNo, icFlag, dateExpire);
        }
    }

    @Override
    public void onUpdateMasterKeyResult(boolean isSuccess, Hashtable<String, String> dataTable) {

    }

    @Override
    public void onReturniccCashBack(Hashtable<String, String> resultTable) {
        String resString = "";
        resString = resString + "serviceCode: " + resultTable.get("serviceCode") + "\n";
        resString = resString + "trackblock: " + resultTable.get("trackblock");
    }

    @Override
    public void onLcdShowCustomDisplay(boolean arg0) {

    }

    @Override
    public void onUpdatePosFirmwareResult(UpdateInformationResult arg0) {

    }

    @Override
    public void onCbcMacResult(String arg0) {
        if (arg0 != null && "".equals(arg0)) {

        }
    }

    @Override
    public void onReadBusinessCardResult(boolean b, String s) {
        LogUtils.logDebug(b + "|||" + s);
    }

    @Override
    public void onRequestCalculateMac(String arg0) {

    }

    @Override
    public void onEmvICCExceptionData(String arg0) {

    }

    @Override
    public void onGetInputAmountResult(boolean arg0, String arg1) {

    }

    @Override
    public void onSetParamsResult(boolean b, Hashtable<String, Object> s) {

    }

    @Override
    public void onGetCardNoResult(String arg0) {

    }

    @Override
    public void onRequestDisplay(Display arg0) {
        // The device is about to show its own prompt, so the app's progress dialog is closed.
        dismissDialog();
    }

    @Override
    public void onRequestFinalConfirm() {
    }

    @Override
    public void onRequestSignatureResult(byte[] arg0) {
    }

    @Override
    public void onReturnReversalData(String arg0) {
    }

    @Override
    public void onRequestTime() {
        LogUtils.logDebug("要求终端时间。已回覆");
        dismissDialog();
        // Replies with the phone's local time as 14 digits, using a 24-hour clock.
        String terminalTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        qposService.sendTime(terminalTime);
    }

    @Override
    public void onReturnPowerOffNFCResult(boolean arg0) {
    }

    /**
     * 设置睡眠时间
     */
    @Override
    public void onReturnSetSleepTimeResult(boolean arg0) {
    }

    @Override
    public void onReturnPowerOffIccResult(boolean arg0) {

    }

    @Override
    public void onReturnPowerOnIccResult(boolean arg0, String arg1,
                                         String arg2, int arg3) {

    }

    @Override
    public void onReturnPowerOnNFCResult(boolean arg0, String arg1,
                                         String arg2, int arg3) {

    }

    @Override
    public void onReturnApduResult(boolean arg0, String arg1, int arg2) {

    }

    @Override
    public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> arg0) {
        StringBuilder sb = new StringBuilder();
        sb.append("APDU Responses: \n");
        for (Map.Entry<Integer, String> entry : arg0.entrySet()) {
            sb.append("[" + entry.getKey() + "]: " + entry.getValue() + "\n");
        }
    }

    @Override
    public void onReturnNFCApduResult(boolean arg0, String arg1, int arg2) {

    }

    @Override
    public void onRequestSetPin() {
        // The device asks the app for the PIN, so the on-screen PIN view opens with type 2.
        dismissDialog();
        fullScreenDialog = new FullScreenDialog(activity, createPinView(2));
        fullScreenDialog.show();
    }

    /**
     * 导入明文主密钥
     *
     * @param masterKey
     */
    public void importMasterKey(String masterKey) {
        // Drops the first two hex characters, unpacks the rest as TLV and writes the DF02 value as
        // the master key; the result arrives in onReturnSetMasterKeyResult. If DF02 is missing
        // nothing is sent and no callback follows, and a TLV parse error is only printed.
        String clearMasterkey = masterKey.substring(2);
        byte[] bytes = hexToBytes(clearMasterkey);
        TLVList tlvList = new TLVList();
        try {
            tlvList.unpack(bytes);
            TLVMsg msg = tlvList.find(0xDF02);
            if (msg != null) {
                qposService.setMasterKey(toHexString(msg.getValue()), "0000000000000000", 4,5);
            }
        } catch (ISOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新工作密钥
     *
     * @param tlv56
     */
    public void updateWorkKey(String tlv56) {
        // Splits the key string at fixed offsets: a 2-character index, then the PIN, MAC and track
        // keys, each 32 characters followed by an 8-character check value. Each check value is
        // padded to 16 characters. The string must be at least 122 characters long, or substring
        // throws. The index is only logged, and the keys are passed in PIN, track, MAC order.
        String _keyIndex = tlv56.substring(0, 2);
        String _pinKey = tlv56.substring(2, 34);
        String _pinKeyValue = padKey(tlv56.substring(34, 42));
        String _macKey = tlv56.substring(42, 74);
        String _macKeyValue = padKey(tlv56.substring(74, 82));
        String _trkKey = tlv56.substring(82, 114);
        String _trkKeyValue = padKey(tlv56.substring(114, 122));
        LogUtils.logError("_keyIndex:" + _keyIndex + ";_pinKey:" + _pinKey
                + ";_pinKeyValue:" + _pinKeyValue + ";_macKey:" + _macKey
                + ";_macKeyValue:" + _macKeyValue + ";_trkKey:" + _trkKey
                + ";_trkKeyValue:" + _trkKeyValue + ";");
        qposService.udpateWorkKey(_pinKey, _pinKeyValue, _trkKey,
                _trkKeyValue, _macKey, _macKeyValue, 0);
    }

    /**
     * Appends eight zeros, so an 8-character check value such as "1A2B3C4D" becomes
     * "1A2B3C4D00000000".
     */
    public String padKey(String keyvalue) {
        return keyvalue += "00000000";
    }

    /**
     * Encodes the PIN, XORs it with the PAN block from maskedPan and hands it to the device for
     * encryption. maskedPan must already hold the swiped PAN, and the encrypted block comes back
     * through onPinKey_TDES_Result.
     */
    public void sendPinKey(String pin) {
        String pinFieldHex = bytesToHex(encodePinField((pin)));
        qposService.pinKey_TDES_ALL(
                0, xorPinBlock(pinFieldHex, maskedPan), 5);
    }

}
