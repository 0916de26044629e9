/*
 * Wraps the shared BasicReader protocol object in one process-wide facade for a card reader. Most
 * methods build a request object, fill in fixed key indices, manufacturer codes and flags, hand it
 * to basicReader, and let the caller's listener receive the reply. Device opening, closing,
 * searching and file download go through a cast to AbstractReader, which is also what the
 * constructor initialises with the Context. Two flows chain through helper listeners: startPBOC
 * first configures the online DOL and continues in OnlineDolConfiguredListener, and
 * onlineDataProcess first configures the response DOL and continues in
 * ResponseDolConfiguredListener. The caller must obtain the instance through getInstance before
 * any call.
 */
package com.landicorp.android.mpos.reader;

import android.content.Context;

import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.AbstractReader;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.packet.userSingleton;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers can only reach the class through getInstance because the constructor is private, and the
 * single instance lives in the static mBasicSimpleReader. Apart from isConnected, getInstance and
 * getLibVersion, every method returns void and reports through the listener it is given.
 */
public class LandiMPos {



    /**
     * 单例
     */
    private static LandiMPos mBasicSimpleReader;
    /**
     * context
     */
    private Context mContext;
    /**
     * 通信id
     */
    protected long mCommandId;
    /**
     * 协议层调用实例
     */
    protected BasicReader basicReader;

    /**
     * 构造函数
     */
    private LandiMPos(Context mContext) {

        super();

        this.mContext = mContext;
        // basicReader is the library-wide BasicReader singleton, so this facade and any other user
        // of BasicReader share one connection state. The cast throws if that object is not an
        // AbstractReader, and getInstance catches that.
        this.basicReader = BasicReader.getInstance();
        ((AbstractReader) this.basicReader).init(mContext);
    }

    /**
     * The method is synchronized, so concurrent first calls build only one instance. After the
     * first success the stored instance is returned and the context argument of later calls is
     * ignored.
     */
    public static synchronized LandiMPos getInstance(Context context) {
        if (mBasicSimpleReader != null) {
            return mBasicSimpleReader;
        }

        // If construction throws, for example during init, the field is left null and null is
        // returned, so callers must check the result. The next call tries to build the instance
        // again.
        try {
            mBasicSimpleReader = new LandiMPos(context);

        } catch (Exception e) {
            mBasicSimpleReader = null;
        }
        return mBasicSimpleReader;
    }

    /**
     * 获得版本号
     *
     * @return 版本号
     */
    protected String getLibVersion() {
        // Reads a static value from the library and sends nothing to the device, so it works
        // before any device is opened.
        return BasicReader.getLibVersion();
    }

    /**
     * 初始化AID
     *
     * @param aid AID(PBOC8)
     */
    public void AddAid(byte[] aid, BasicReaderListeners.AddAidListener listener) {
        // userSingleton turns the caller's raw AID bytes into an MPosAID, with a fresh 4-byte
        // array as its first argument. Only the parsed object is sent.
        MPosAID paramAID = userSingleton.parseAid(new byte[4], aid);
        basicReader.addAid(paramAID, listener);

    }

    /**
     * 停止PBOC流程 一般有异常情况的时候，调用此接口停止PBOC的流程。
     */

    public void PBOCStop(final PBOCStopListener listener) {
        // The stop result reaches the caller's PBOCStopListener through EmvStoppedListener.
        basicReader.stopEmv(new EmvStoppedListener(this, listener));
    }

    /**
     * 增加一个公钥，当【公钥索引】和【公钥】数据都相同时，覆盖以前有的内容
     *
     * @param index 公钥索引
     */
    public void addPubKey(byte[] index, BasicReaderListeners.AddPubKeyListener listener) {
        MPosAddPublicKeyParameter param = new MPosAddPublicKeyParameter();
        // The object built on the line above is replaced by the one parsed from a fresh 4-byte
        // array and the index bytes.
        param = userSingleton.parsePublicKey(new byte[4], index);
        basicReader.addPubKey(param, listener);

    }

    /**
     * 终止现在所有的打开设备动作。此接口单独使用没有意义，通常在进行打开设备动作后用来退出此次动作。
     */
    public void breakOpenProcess() {
        basicReader.breakOpenProcess();
    }

    /**
     * 计算MAC
     *
     * @param data 数据
     */
    public void calculateMac(byte[] data, BasicReaderListeners.CalcMacListener listener) {
        MPocCalculateMacDataIn macIn = new MPocCalculateMacDataIn();
        // The MAC is always computed with key index 0 and manufacturer code 1, so the caller
        // supplies only the data.
        macIn.setMacKeyIndex((byte) 0);
        macIn.setMacDataIn(data);
        macIn.setManufacturerCode((byte) 1);
        basicReader.calculateMac(macIn, listener);
    }

    /**
     * 取消交易
     */
    public void cancleTrade() {
        // Unlike most methods, this takes no listener, so no result comes back from here.
        basicReader.cancelTrade();
    }

    /**
     * 清除所有之前添加的AID
     */
    public void clearAids(BasicReaderListeners.ClearAidsListener listener) {
        basicReader.clearAids(listener);
    }

    /**
     * 清除所有之前增加的公钥
     */
    public void clearPubKey(BasicReaderListeners.ClearPubKeysListener listener) {
        // A fixed byte 2 is passed as the first argument, and the caller cannot choose another
        // value.
        basicReader.clearPubKeys((byte) 2, listener);
    }

    /**
     * 关闭当前设备连接，一般在销毁时候调用。
     */
    public void closeDevice(BasicReaderListeners.CloseDeviceListener listener) {
        ((AbstractReader) basicReader).closeDevice(listener);

    }

    /**
     * 删除脱机流水
     *
     * @param num 脱机流水笔数
     */
    public void deleteAOfflineFlow(int num, BasicReaderListeners.DeleteOfflineFlowListener listener) {
        // num goes to the reader unchanged, with no range check here. readAOfflineFlow does the
        // same.
        basicReader.deleteOfflineFlow(num, listener);
    }

    /**
     * 删除全部脱机流水
     */
    public void deleteAllOffilineFlow(BasicReaderListeners.DeleteAllOfflineFlowListener listener) {
        basicReader.deleteAllOfflineFlow(listener);
    }

    /**
     * 改变P800显示屏显示内容,所有输入的参数都会进行相关的检查
     *
     * @param timeout   显示超时时间
     * @param direction 显示方向
     * @param content   显示内容,用括号表示反显:"A""B""(C)""(D)"
     */
    public void displayLines(int timeout, int direction, String content,
                             boolean withCancleBtn, int delayTime,
                             BasicReaderListeners.DisplayLinesListener listener) {
        // All six values are passed through unchanged, and this method performs no checks of its
        // own.
        basicReader.displayLines(timeout, direction, content, withCancleBtn,
                delayTime, listener);
    }

    /**
     * 设置为固件上传状态
     */
    public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
        basicReader.enterFirmwareUpdateMode(listener);
    }

    /**
     * 获得设备当前时间
     */
    public void getDateTime(BasicReaderListeners.GetDateTimeListener listener) {
        basicReader.getDateTime(listener);
    }

    /**
     * 获取设备的功能
     */
    protected void getDeviceCapability(BasicReaderListeners.GetDeviceCapabilityListener listener) {
        basicReader.getDeviceCapability(listener);
    }

    /**
     * 获取设备电量
     */
    public void getDeviceElectricity(BasicReaderListeners.GetDeviceElectricityListener listener) {
        basicReader.getDeviceElectricity(listener);
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener listener) {
        // Passes a fixed byte 0 as the second argument. getUserData sends the same call for type
        // 1.
        basicReader.getDeviceInfo(listener, (byte) 0);
    }

    /**
     * 读脱机流水笔数
     */
    public void getOfflineFlowNum(BasicReaderListeners.GetOfflineFlowNumListener listener) {
        basicReader.getOfflineFlowNum(listener);
    }

    /**
     * 获取卡号(密文)
     */
    public void getPANCipher(BasicReaderListeners.GetPANCipherListener listener) {
        // The request asks for key index 1 with force swipe set to 0. The listener receives the
        // reply.
        PANParameter param = new PANParameter();
        param.setManufacturerCode((byte) 1);
        param.setForceSwipe((byte) 0);
        param.setDataKeyIndex((byte) 1);
        param.setManufacturerCode((byte) 0);
        basicReader.getPANCipher(param, listener);
    }

    /**
     * 获取卡号(明文)
     */
    public void getPANPlain(BasicReaderListeners.GetPANListener listener) {
        // Uses the same force-swipe and key-index values as getPANCipher, so the two differ only
        // in the reader call and in the manufacturer-code settings.
        PANParameter param = new PANParameter();
        param.setManufacturerCode((byte) 1);
        param.setForceSwipe((byte) 0);
        param.setDataKeyIndex((byte) 1);
        basicReader.getPANPlain(param, listener);
    }

    /**
     * 获取磁道信息(密文)
     */
    public void getTrackDataCipher(
            BasicReaderListeners.GetTrackDataCipherListener listener) {
        // Uses a fixed PAN cache flag of 1, a timeout byte of 96 and track key index 1. The
        // plaintext variant below sets no manufacturer code.
        MPosTrackParameter param = new MPosTrackParameter();
        param.setPanCache((byte) 1);
        param.setTimeout((byte) 96);
        param.setTrackKeyIndex((byte) 1);
        param.setManufacturerCode((byte) 1);
        basicReader.getTrackDataCipher(param, listener);
    }

    /**
     * 获取磁道信息(明文)
     */
    public void getTrackDataPlain(
            BasicReaderListeners.GetTrackDataPlainListener listener) {
        MPosTrackParameter param = new MPosTrackParameter();
        param.setPanCache((byte) 1);
        param.setTimeout((byte) 96);
        param.setTrackKeyIndex((byte) 1);
        basicReader.getTrackDataPlain(param, listener);
    }

    /**
     * 获取用户数据(包括签到批次号，PSAM卡号，流水号)
     *
     * @param type user data type；为1时从设备信息中取客户序列号
     */
    public void getUserData(int type, final BasicReaderListeners.GetUserDataListener listener,
                            int timeout) {
        // Type 1 does not read user data from the device. It answers with the client serial number
        // from getDeviceInfo through UserDataDeviceInfoListener, and timeout is not used on that path.
        if (type == 1) {
            basicReader.getDeviceInfo(new UserDataDeviceInfoListener(this, listener), (byte) 0);
        } else {
            // Every type other than 1 goes to the reader together with the timeout.
            basicReader.getUserData(type, listener, timeout);
        }
    }

    /**
     * 输入密码
     */
    public void inputPin(
            InputPinParameter inputPinParam,
            BasicReaderListeners.InputPinListener listener) {
        MPosInputPinDataIn inputPin = new MPosInputPinDataIn();
        // The timeout is narrowed to a byte, so only its low 8 bits are kept: 200 becomes -56. The
        // amount must be a hex string: "000000000100" becomes 6 bytes. The card number is passed
        // as given.
        inputPin = userSingleton
                .buildInputPinData((byte) 1, (byte) 0,
                        (byte) (int) inputPinParam.getTimeout(),
                        StringUtil.hexStringToBytes(inputPinParam
                                .getAmount()), inputPinParam
                                .getCardNO());
        basicReader.inputPin(inputPin, listener);
    }

    /**
     * 判断当前设备是否处于连接状态。
     *
     * @return 当前设备与主机连接状态。true，连接中；false，未连接或连接已断开。
     */
    public boolean isConnected() {
        // Queried synchronously from basicReader, with no listener.
        return basicReader.isConnected();
    }

    /**
     * 加载Mac密钥
     */
    public void loadMacKey(Byte keyID, byte[] mainKey,
                           BasicReaderListeners.LoadMacKeyListener listener) {
        LoadKeyParameter param = new LoadKeyParameter();
        // keyID is used as the master key index under which the key is loaded. The key ID byte is
        // fixed at 0 here, as it is for PIN and session keys, while loadTrackKey uses 1.
        param.setMasterKeyIndex(keyID);
        param.setKey(mainKey);
        param.setKeyID((byte) 0);
        basicReader.loadMacKey(param, listener);
    }

    /**
     * 加载主密钥
     *
     * @param usIndex 主密钥索引
     * @param key     密钥密文
     */
    public void loadMasterKey(Byte usIndex, byte[] key, BasicReaderListeners.LoadMasterKeyListener listener) {
        // Unlike the other key loaders, this passes index and key straight through without
        // building a LoadKeyParameter.
        basicReader.loadMasterKey(usIndex, key, listener);
    }

    /**
     * 加载Pin密钥
     */
    public void loadPinKey(Byte keyID, byte[] mainKey,
                           BasicReaderListeners.LoadPinKeyListener listener) {
        LoadKeyParameter param = new LoadKeyParameter();
        param.setMasterKeyIndex(keyID);
        param.setKey(mainKey);
        param.setKeyID((byte) 0);
        basicReader.loadPinKey(param, listener);
    }

    /**
     * 加载会话密钥
     */
    public void loadSessionKey(Byte keyID, byte[] mainKey,
                               BasicReaderListeners.LoadSessionKeyListener listener) {
        LoadKeyParameter param = new LoadKeyParameter();
        param.setMasterKeyIndex(keyID);
        param.setKey(mainKey);
        param.setKeyID((byte) 0);
        basicReader.loadSessionKey(param, listener);
    }

    /**
     * 加载磁道密钥
     */
    public void loadTrackKey(Byte keyID, byte[] mainKey,
                             BasicReaderListeners.LoadTrackKeyListener listener) {
        LoadKeyParameter param = new LoadKeyParameter();
        param.setMasterKeyIndex(keyID);
        param.setKey(mainKey);
        // The track key is the only loaded key sent with key ID 1.
        param.setKeyID((byte) 1);
        basicReader.loadTrackKey(param, listener);
    }

    /**
     * 联机处理
     *
     * @param data 服务器返回的数据
     */
    public void onlineDataProcess(PBOCOnlineData data, final PBOCOnlineDataProcessListener listener) {
        // param stays empty here and is filled by ResponseDolConfiguredListener after the response DOL is
        // configured. Only the auth response code and the online data are copied from the caller's
        // object.
        MPosPBOCOnlineData param = new MPosPBOCOnlineData();
        final PBOCOnlineData onlineData = new PBOCOnlineData();
        onlineData.setAuthRespCode(data.getAuthRespCode());
        onlineData.setOnlineData(data.getOnlineData());

        // 需要返回的DOL
        List<String> tagList = new ArrayList<String>();
        // The response DOL asks for 24 tags. The first 20 match the online DOL list in startPBOC
        // in the same order, followed by 4F, 9B, 50 and 5F34.
        tagList.add("9F26");
        tagList.add("9F27");
        tagList.add("9F10");
        tagList.add("9F37");
        tagList.add("9F36");
        tagList.add("95");
        tagList.add("9A");
        tagList.add("9C");
        tagList.add("9F02");
        tagList.add("5F2A");
        tagList.add("82");
        tagList.add("9F1A");
        tagList.add("9F03");
        tagList.add("9F33");
        tagList.add("9F34");
        tagList.add("9F35");
        tagList.add("9F1E");
        tagList.add("84");
        tagList.add("9F09");
        tagList.add("9F41");
        tagList.add("4F");
        tagList.add("9B");
        tagList.add("50");
        tagList.add("5F34");

        // The method returns as soon as configDol is issued. ResponseDolConfiguredListener
        // receives this, the copied onlineData, the empty param and the caller's listener, so it
        // can carry out the online step once configuration answers.
        basicReader.configDol(DOLType.RESPONSE_DOL, tagList, new ResponseDolConfiguredListener(this, onlineData, param, listener));
    }

    /**
     * 打开设备。该方法是异步方法，执行结果通过监听器返回。
     *
     * @param deviceInfo 设备信息
     * @param listener   监听器
     */

    public void openDevice(DeviceInfo deviceInfo,
                           BasicReaderListeners.OpenDeviceListener listener) {
        ((AbstractReader) basicReader).openDevice(deviceInfo, listener);
    }

    /**
     * 以指定通信方式打开设备。该方法是异步方法，执行结果通过监听器返回。
     *
     * @param mode       通信方式
     * @param deviceInfo 设备信息
     * @param listener   监听器
     */
    public void openDevice(CommunicationManagerBase.CommunicationMode mode,
                           DeviceInfo deviceInfo, BasicReaderListeners.OpenDeviceListener listener) {
        ((AbstractReader) basicReader).openWithMode(mode, deviceInfo, listener);
    }

    /**
     * 给ICC卡下电
     */
    public void powerDownICCard(BasicReaderListeners.PowerDownICCardListener listener) {
        // powerDownICCard, powerUpICCard and sendAPDU all pass the same fixed first argument 0.
        basicReader.powerDownICCard((byte) 0, listener);
    }

    /**
     * ICC卡上电 上电成功之后，就可以调用APDU命令了
     */
    public void powerUpICCard(BasicReaderListeners.PowerUpICCardListener listener) {
        basicReader.powerUpICCard((byte) 0, listener);
    }

    /**
     * 打印纸条
     */
    public void printSlip(int fontSize, ArrayList lines, int timeout, BasicReaderListeners.PrintListener listener) {
        // The raw ArrayList of lines is forwarded unchanged, so the reader decides what element
        // types it accepts.
        basicReader.printSlip(fontSize, lines, timeout, listener);
    }

    /**
     * 启动一笔QPBOC交易
     *
     * @param param 启动参数
     */
    public void qpbocStartTrade(MPosQPBOCStartTradeParameter param,
                                BasicReaderListeners.QpbocStartListener listener) {
        // The caller's parameter object is forwarded as is, whereas startPBOC copies fields into a
        // new start parameter.
        basicReader.startQpbocTrade(param, listener);

    }

    /**
     * 查询安全密钥信息
     */
    public void querryKeyInfo(BasicReaderListeners.QuerryKeyInfoListener listener) {
        basicReader.queryKeyInfo(listener);
    }

    /**
     * 读取脱机流水
     *
     * @param num 脱机流水笔数
     */
    public void readAOfflineFlow(int num, BasicReaderListeners.ReadOfflineFlowListener listener) {
        basicReader.readOfflineFlow(num, listener);
    }

    /**
     * 根据APDU命令操作IC卡数据
     *
     * @param apdu     APDU
     */
    public void sendAPDU(byte[] apdu, BasicReaderListeners.SendAPDUListener listener) {
        basicReader.sendAPDU((byte) 0, apdu, listener);
    }

    /**
     * 设置批次号和流水号
     *
     * @param type     user data type（0：批次号，1：流水号）
     * @param value    user data
     * @param timeout  timeout
     */
    public void setUserData(int type, String value,
                            final BasicReaderListeners.SetUserDataListener listener, int timeout) {
        try {
            UserData param = new UserData();
            // Type 0 sets the batch number and type 1 the trace number. Any other type still sends
            // a UserData with neither field set.
            if (type == 0) {
                param.setBatchNo(value);
            } else if (type == 1) {
                param.setTraceNo(value);
            }
            basicReader.setUserData(param, listener,
                    timeout);
        } catch (Exception e) {
        }
    }


    /**
     * 启动PBOC交易：配置联机DOL，开始EMV交易，输入联机PIN后返回密码和IC卡数据
     */
    public void startPBOC(StartPBOCParam param, BasicReaderListeners.EMVProcessListener emvlisnterLisnter, final PBOCStartListener listener) {
        // Builds a fresh start parameter from the caller's values.
        final MPosEMVStartParameter startParam = new MPosEMVStartParameter();
        startParam.setAuthorizedAmount(param.getAuthorizedAmount());
        startParam.setDate(param.getDate());
        startParam.setForbidContactCard(param.isForbidContactCard());
        startParam.setForbidContactlessCard(param.isForbidContactlessCard());
        startParam.setForbidMagicCard(param.isForbidMagicCard());
        // forceOnline is copied only when non-null, so a null leaves startParam with its own
        // default.
        if (param.getForceOnline() != null) {
            startParam.setForceOnline(param.getForceOnline());
        }
        startParam.setOtherAmount(param.getOtherAmount());
        startParam.setTime(param.getTime());
        startParam.setTransactionType(param.getTransactionType());

        final BasicReaderListeners.EMVProcessListener emvlisten = emvlisnterLisnter;

        List<String> listTag = new ArrayList<String>();

        // These 20 tags are the online DOL configured before the EMV flow starts.
        listTag.add("9F26");
        listTag.add("9F27");
        listTag.add("9F10");
        listTag.add("9F37");
        listTag.add("9F36");
        listTag.add("95");
        listTag.add("9A");
        listTag.add("9C");
        listTag.add("9F02");
        listTag.add("5F2A");
        listTag.add("82");
        listTag.add("9F1A");
        listTag.add("9F03");
        listTag.add("9F33");
        listTag.add("9F34");
        listTag.add("9F35");
        listTag.add("9F1E");
        listTag.add("84");
        listTag.add("9F09");
        listTag.add("9F41");

        // Only the DOL configuration is sent here. OnlineDolConfiguredListener receives this, the
        // caller's PBOCStartListener, startParam and the EMV process listener, so the rest of the
        // flow runs from its callback.
        basicReader.configDol(DOLType.ONLINE_DOL, listTag, new OnlineDolConfiguredListener(this, listener, startParam, emvlisten));

    }

    /**
     * 开始搜索设备，搜索结果通过监听器返回。
     * @param listener   device search listener
     */
    public void startSearchDev(CommunicationManagerBase.DeviceSearchListener listener, boolean isSearchBlueTooth, boolean isSearchUsb, long timeout) {
        ((AbstractReader) basicReader).searchDevices(listener, isSearchBlueTooth, isSearchUsb, timeout);
    }

    /**
     * 停止搜索设备。
     */
    public void stopSearchDev() {
        // Stopping goes through basicReader directly, while starting a search goes through the
        // AbstractReader cast.
        basicReader.stopSearchDevices();
    }
    //进行固件升级
    public void updateFirmware(String path, DownloadCallback callback) {
        ((AbstractReader) basicReader).downloadFile(path, callback);
    }
    /**
     * 等待读卡
     *
     * @param capabilities 读卡类型
     */
    public void waitingCard(BasicReaderListeners.WaitCardType capabilities, String tips, String rejectTips, int timeoutSeconds, BasicReaderListeners.WaitingCardListener listener) {

        // All arguments are forwarded unchanged, and the card type found is reported through the
        // listener.
        basicReader.waitingCard(capabilities, tips, rejectTips, timeoutSeconds, listener);
    }

}
