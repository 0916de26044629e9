/*
 * Splash and login screen. onCreate reads the stored user key and that user's preferences, may
 * send an automatic A101 login with saved credentials, and starts a countdown thread while the
 * login layout waits in a ViewStub. Manual login goes through validateInput and then requestLogin,
 * and both login paths send their response to loginCallback. fillUserInfo copies a login response
 * into UserSingleton and its shared parameter map, which sendParamRequest later reuses for a K102
 * request. Many fields are package-private, and the listener, runnable, handler and callback
 * classes each receive this activity when they are constructed.
 */
package com.lorsaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.crypto.RsaKeyManager;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {

    // 手机
    private static final String DEVICE_MODEL = Build.MODEL;
    // 系统版本版本
    private static final String OS_VERSION = Build.VERSION.RELEASE;
    // 手机系统厂商
    private static final String MANUFACTURER_NAME = Build.MANUFACTURER;
    // 设备IMEI码
    private String imei;
    // mpos列表
    private List mposList;
    // 绑定的mpos设备列表
    private List deviceList;
    // 扣率列表
    private List feeList;
    // 版本号
    private String appVersion;
    /**
     * Set in onCreate; appVersion and the version label in initViews both come from its
     * versionName.
     */
    private PackageInfo packageInfo;

    // 标志位 是否已提示退出
    static boolean exitPrompted = false;

    // UI
    EditText accountEdit, passwordEdit;
    private TextView versionCodeView;
    private Button forgetPwButton, loginButton, signupButton;

    // 标志位 发送加载请求
    boolean loggingIn = false;
    // 单例
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    // 本地参数
    String phoneNo, password;
    SharedPreferences prefs;
    Intent intent;
    // 启动图
    ImageView launchImage;
    // 倒计时
    TextView countDown;
    // 登陆页
    ViewStub loginStub;
    // 标志位
    boolean loginPending = false;
    // 线程与队列
    Runnable splashTask = new LoginCountdownRunnable(this);
    /**
     * Field initializers run while the activity is being built on the main thread, so this Handler
     * is bound to the UI looper.
     */
    Handler handler = new LoginHandler(this);
    // 回调方法
    private ResultHandler loginCallback = new LoginResponseCallback(this);
    /**
     * Receives the response to the K102 request sent by sendParamRequest.
     */
    private ResultHandler keyCallback = new BankListCallback(this);
    // mpos列表是否为空
    boolean noMpos = false;

    // 计时器
    Timer exitTimer = new Timer();
    // 重置退出标志的定时任务
    TimerTask exitTask = null;

    /**
     * 填充用户参数
     *
     * @param data 登陆结果
     */
    void fillUserInfo(Map data) {

        // 填入相关参数
        userSingleton.setPhoneNo(phoneNo);
        // user_id, user_name, merchant_id, user_type, s_token, merchant_name, mpos_list, fee_list
        // and t_flag are read without null checks, so the response must contain all of them; only
        // merchant_id_zf and mi_type may be absent.
        userSingleton.setUserID(data.get("user_id").toString());
        userSingleton.setUserName(data.get("user_name").toString());
        userSingleton.setMerchantID(data.get("merchant_id").toString());
        userSingleton.setMerchantIDZF(data.get("merchant_id_zf") == null ?
                "" : data.get("merchant_id_zf").toString());
        userSingleton.setAccountType(data.get("user_type").toString());
        userSingleton.setS_token(data.get("s_token").toString());

        // mi_type非必填
        String mi_type = data.get("mi_type") == null ? "" : data.get("mi_type").toString();
        // mi_type falls back to "0" when the key is missing or its value is empty.
        userSingleton.setMi_type(TextUtils.isEmpty(mi_type) ? "0" : mi_type);

        // Order matters below: mposList and feeList are parsed into fields before buildDeviceList,
        // buildFeeList and loadDiscount read them. A t_flag of "0" sets IsT0 to false and "1" sets
        // it to true; any other value leaves the flag unchanged.
        userSingleton.setMerchantName(data.get("merchant_name").toString());
        // 刷卡器列表
        mposList = com.alibaba.fastjson.JSON.parseArray(data.get("mpos_list").toString());


        // 设置D0/T0扣率
        LogUtils.logInfo(data.get("fee_list").toString());
        // T + 0
        if (data.get("t_flag").equals("0")) userSingleton.setIsT0(false);
        // T + 1
        else if (data.get("t_flag").equals("1")) userSingleton.setIsT0(true);
        // 扣率列表
        feeList = JSON.parseArray(data.get("fee_list").toString());

        // 过滤扣率
        userSingleton.setFeeList(buildFeeList());
        // 设置扣率
        userSingleton.setT0(loadDiscount());


        // mpos列表是否为空
        if (mposList.size() == 0) noMpos = true;
        else noMpos = false;

        //获取绑定的mPos列表
        userSingleton.setDeviceList(buildDeviceList());

        // 登陆参数
        Map<String, String> paramMap = new HashMap<String, String>();
        // The fresh HashMap is discarded at once for the singleton's own map, so the puts below
        // change that shared map in place: password is blanked and the session fields from the
        // response are added.
        paramMap = userSingleton.getParamMap();
        paramMap.put("password", "");
        paramMap.put("user_id", data.get("user_id").toString());
        paramMap.put("user_name", data.get("user_name").toString());
        paramMap.put("s_token", data.get("s_token").toString());
        paramMap.put("merchant_id", data.get("merchant_id").toString());
        paramMap.put("user_type", data.get("user_type").toString());
        userSingleton.setParamMap(paramMap);
    }

    /**
     * 将新版本保存到本地
     *
     * @param newVersion 新版本号
     */
    void saveVersion(String newVersion) {

        // Update state goes into a shared "config" file, not into the per-user preferences.
        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("new_version", newVersion);

        // 版本是否更新
        if (!TextUtils.isEmpty(newVersion)) {
            // Versions are compared by removing dots and parsing the rest as integers, e.g.
            // installed "1.2.3" gives 123 and new "1.2.4" gives 124, so is_update is true.
            // appVersion must be set and both strings must hold only digits and dots, or parseInt
            // throws NumberFormatException.
            int oldVersion = Integer.parseInt(appVersion.replace(".", ""));
            int versionCode = Integer.parseInt(newVersion.replace(".", ""));
            editor.putBoolean("is_update", versionCode > oldVersion ? true : false);
        }
        // 未更新
        else editor.putBoolean("is_update", false);

        // commit writes the file synchronously before returning.
        editor.commit();
    }

    /**
     * 初始化UI
     */
    final void initViews() {
        // 获取相关控件对象
        accountEdit = (EditText) findViewById(R.id.account_tx);
        passwordEdit = (EditText) findViewById(R.id.passwd_tx);
        forgetPwButton = (Button) findViewById(R.id.forget_pw);
        loginButton = (Button) findViewById(R.id.login_btn);
        signupButton = (Button) findViewById(R.id.signup_btn);
        // The version label reads packageInfo, so this method must run after onCreate has filled
        // that field.
        versionCodeView = (TextView) findViewById(R.id.tv_version_code);

        // 版本号
        versionCodeView.setText("v" + packageInfo.versionName);
        // 修改菜单栏颜色
        setStatusBarColor(Color.parseColor("#ffffff"));
        // 添加下划线
        forgetPwButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 点击监听器
        loginButton.setOnClickListener(new LoginClickListener(this));// 登陆
        signupButton.setOnClickListener(new SigninClickListener(this));// 注册
        forgetPwButton.setOnClickListener(new ForgetPasswordClickListener(this));// 忘记密码
    }

    /**
     * 数据的合法性校验
     */
    final boolean validateInput() {

        // 账户
        String account = accountEdit.getText().toString();
        // 密码
        String password = passwordEdit.getText().toString();
        // The result is true only when both fields are non-empty. The toast names the first empty
        // field, account before password, so when both are empty only the account message appears.
        boolean valid;

        // 判断是否为空
        valid = (!account.isEmpty() && (!password.isEmpty())) ? true : false;

        // 账户为空
        if (account.isEmpty()) {
            ToastUtils.showToast(getString(R.string.tips_account_null));
        }
        // 密码为空
        else if (password.isEmpty()) {
            ToastUtils.showToast(getString(R.string.tips_password_null));
        }

        return valid;
    }

    /**
     * 请求登陆
     */
    final void requestLogin() {
        // The phone number and device id are also written into the singleton's shared map, so
        // later requests that reuse that map carry them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("req_code", "A101");
        params.put("mobile_no", phoneNo);// 手机号码
        params.put("device_uuid", imei);
        params.put("password", PasswordEncoder.encode(password));// 密码
        userSingleton.setPhoneNo(phoneNo);
        userSingleton.getParamMap().put("mobile_no", phoneNo);
        userSingleton.getParamMap().put("device_uuid", imei);
        params.put("app_version", appVersion);// 版本号
        params.put("os_type", "android");// 操作系统类型
        params.put("LOG_MOBILE_TYPE", DEVICE_MODEL);// 设备
        params.put("LOG_MOBILE_VERSION", OS_VERSION);// 系统
        params.put("LOG_MOBLIE_OS", "android");// 客户端类型
        params.put("LOG_APP_VERSION", appVersion);// 程序版本
        // 日志中不输出密码
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("password");
        LogUtils.logError("A101上送:" + logParams);
        // The response goes to loginCallback, the same handler that autoLogin uses.
        RequestTask task = new RequestTask(this, "http://api.payment.example:8844/mobi",
                params, loginCallback);
        task.execute();
    }

    /**
     * 自动登陆
     */
    private void autoLogin() {
        // loggingIn is set only here. Unlike requestLogin, this path sends the password exactly as
        // it is stored in preferences, without calling PasswordEncoder.
        loggingIn = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("req_code", "A101");
        params.put("mobile_no", phoneNo);
        params.put("device_uuid", imei);
        params.put("password", password);
        userSingleton.setPhoneNo(phoneNo);
        userSingleton.getParamMap().put("mobile_no", phoneNo);
        userSingleton.getParamMap().put("device_uuid", imei);
        params.put("app_version", appVersion);// 版本号
        params.put("os_type", "android");// 操作系统类型
        params.put("LOG_MOBILE_TYPE", DEVICE_MODEL);// 设备
        params.put("LOG_MOBILE_VERSION", OS_VERSION);// 系统
        params.put("LOG_MOBLIE_OS", "android");// 客户端类型
        params.put("LOG_APP_VERSION", appVersion);// 程序版本
        // 日志中不输出密码
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("password");
        LogUtils.logError("A101上送:" + logParams);
        RequestTask task = new RequestTask(this, "http://api.payment.example:8844/mobi", params,
                loginCallback);
        task.execute();
    }

    // 发送K102请求
    final void sendParamRequest() {
        // The singleton's own map is used here, so K102 replaces whatever req_code an earlier
        // request left in it, and the session fields stored by fillUserInfo are sent along.
        Map<String, String> params = userSingleton.getParamMap();
        params.put("req_code", "K102");
        RequestTask task = new RequestTask(this, "http://api.payment.example:8844/mobi",
                params, keyCallback);
        task.execute();
    }

    /**
     * 创建mpos设备列表
     *
     * @return mpos设备列表
     */
    private List buildDeviceList() {
        // deviceList is rebuilt on every call and keeps only mpos_name, mpos_id, serial_no and
        // mpos_status from each entry; a key missing from an entry is stored with a null value.
        deviceList = new ArrayList();
        if (mposList != null) {
            for (int i = 0; i < mposList.size(); i++) {
                Map deviceMap = new HashMap();
                Map jsonListMap;
                // 将mPos结构解析
                jsonListMap = JsonUtils.parseJsonMap(mposList.get(i).toString());
                deviceMap.put("mpos_name", jsonListMap.get("mpos_name"));
                deviceMap.put("mpos_id", jsonListMap.get("mpos_id"));
                deviceMap.put("serial_no", jsonListMap.get("serial_no"));
                deviceMap.put("mpos_status", jsonListMap.get("mpos_status"));
                deviceList.add(deviceMap);
            }
        }

        LogUtils.logInfo(deviceList.toString());

        return deviceList;
    }

    /**
     * 通道扣率过滤
     *
     * @return 包含扣率的通道列表
     */
    private List buildFeeList() {
        // Only entries whose fee_type is "1" are kept. Every entry must have a fee_type, because
        // equals is called on that value.
        List feeListMpos = new ArrayList();
        Map jsonListMap;
        if (feeList != null) {
            // 遍历所有mPOS通道
            for (int i = 0; i < feeList.size(); i++) {
                // 将结构解析
                jsonListMap = JsonUtils.parseJsonMap(feeList.get(i).toString());
                // 扣率: 0、T+0 1、T+1
                if (jsonListMap.get("fee_type").equals("1")) {// T+1
                    feeListMpos.add(jsonListMap);
                }
            }
            LogUtils.logInfo(feeListMpos.toString());
        }
        return feeListMpos;
    }

    /**
     * 加载扣率
     *
     * @return String型扣率
     */
    private String loadDiscount() {
        // If several entries have fee_type "0", the last one's fee_discount is returned; if none
        // do, the result is an empty string.
        String discount = "";
        List feeListTo = new ArrayList();
        Map jsonListMap;
        if (feeList != null) {
            // 遍历所有mPOS通道
            for (int i = 0; i < feeList.size(); i++) {
                // 将结构解析
                jsonListMap = JsonUtils.parseJsonMap(feeList.get(i).toString());
                // 扣率: 0、T+0 1、T+1
                if (jsonListMap.get("fee_type").equals("0")) {// T+0
                    discount = jsonListMap.get("fee_discount").toString();
                }
            }
            LogUtils.logInfo(feeListTo.toString());
        }
        return discount;
    }

    /**
     * 获取手机 IMEI 码
     *
     * @param context 上下文
     * @return String型IMEI码
     */
    public String getImei(Context context) {
        // The value returned here becomes device_uuid in the login requests and is stored in the
        // singleton for later screens.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 构建UI
        setContentLayout(R.layout.activity_welcome);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        // imei
        imei = getImei(getBaseContext());
        // Storing the id in the singleton lets other screens, such as the notification requests,
        // send it as device_uuid.
        userSingleton.setIMEI(imei);
        try {
            // 获取版本号
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        prefs = getBaseContext().getSharedPreferences("userInfo", MODE_PRIVATE);
        // Preferences are read in two steps: the USER value in the userInfo file names the
        // per-user file, and prefs is then reopened on that name to read AUTO_LOGIN, ACCOUNT,
        // PASSWORD and LOCK.
        UserParams.setKEY(prefs.getString("USER", ""));
        LogUtils.logInfo(prefs.getString("USER", ""));
        prefs = getBaseContext().getSharedPreferences(UserParams.getKEY(), MODE_PRIVATE);
        LogUtils.logInfo(prefs.getBoolean("AUTO_LOGIN", false) + "");
        LogUtils.logInfo(prefs.getString("LOCK", "") + "");

        // 判断是否自动登陆
        if (prefs.getBoolean("AUTO_LOGIN", false)) {
            // 本地账号
            phoneNo = prefs.getString("ACCOUNT", "");
            // 密码
            password = prefs.getString("PASSWORD", "");
            // 判断是否登出
            if (!getIntent().getBooleanExtra("isForceUnlogin", false)) autoLogin();
        }

        // 初始化UI
        launchImage = (ImageView) findViewById(R.id.image_launch);
        countDown = (TextView) findViewById(R.id.count_down);
        // 加载LoginStub
        loginStub = (ViewStub) findViewById(R.id.stub_login);

        // 倒计时
        new Thread(splashTask).start();
        // 秘钥初始化
        RsaKeyManager.init();
    }

    /**
     * 拦截返回键
     *
     * @param keyCode 按键
     * @param event   事件监听器
     * @return false 不拦截事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 提示退出
            if (!exitPrompted) {
                // This is the same double-press exit used on the lock screen, but the reset is
                // done by ClearLoginFlagTask and the flag is static.
                ToastUtils.showToast(getResources().getString(R.string.tips_exit));
                exitPrompted = true;

                // 取消上次的任务
                if (exitTask != null) exitTask.cancel();
                // 5秒后重置标志位
                exitTask = new ClearLoginFlagTask(this);
                exitTimer.schedule(exitTask, 5000);
            }
            // 退出应用
            else {
                ActivityStack.exitApp();
            }
        }
        // Returning false for every key marks the event as not handled here, and super.onKeyDown
        // is never called.
        return false;
    }
}
