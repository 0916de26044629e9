/*
 * Registration screen where the user enters a phone number, an SMS code and a password twice, and
 * accepts the agreement. sendVerifyCode, register and queryFeeParams each post one request (codes
 * A104, A103 and K102), and each reply goes to its own ResultHandler built with this activity.
 * Those methods read mobileNo, password, rePassword and verifyCode, which are package-visible and
 * never assigned in this class. validateInput checks the form fields and getFeeDiscount reads
 * feeList. A worker thread, CountdownRunnable and CountdownHandler share the volatile stopped
 * flag, which onDestroy sets.
 */
package com.lorsaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.utils.EmptyUtils;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 注册 */
public class SigninActivity extends BaseActivity {

    /** 注册 */
    private Button signupButton;
    /** 已注册 */
    private Button hadacButton;
    /** 返回 */
    private Button backupButton;
    /** 用户服务协议 */
    private Button userAgreementButton;
    /** 发送验证码 */
    Button authButton;

    /** 手机号 */
    EditText phoneInput;
    /** 注册验证码 */
    EditText codeInput;
    /** 输入密码 */
    EditText passwordInput;
    /** 输入密码确认 */
    EditText confirmInput;

    /** 同意用户协议 */
    CheckBox agreeCheck;
    private TextView agreeText;

    private boolean pending = false;
    private boolean submitted = false;

    Intent intent;

    UserSingleton userSingleton = UserSingleton.INSTANCE;

    String mobileNo;
    String password;
    String rePassword;
    String verifyCode;
    List feeList;
    private EmptyUtils requestHelper = new EmptyUtils();

    private ResultHandler sendCodeListener = new GetCodeResponseHandler(this);
    private ResultHandler registerListener = new SigninResponseHandler(this);
    private ResultHandler queryListener = new BankListResponseHandler(this);

    /**
     * volatile, so a value written on the UI thread in onDestroy is seen by code running on
     * another thread.
     */
    volatile boolean stopped = false;
    Runnable countdownTask = new CountdownRunnable(this);
    private View.OnClickListener authClickListener = new PhoneNumberSubmitListener(this);
    Handler uiHandler = new CountdownHandler(this);
    Thread worker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_signin);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        initViews();

        // initViews has already stored the IMEI; this stores it again using the activity context.
        userSingleton.setIMEI(getDeviceImei(this));

    }

    private void initViews(){
        ((TextView)findViewById(R.id.title)).setText("注册");

        signupButton = (Button)findViewById(R.id.signup_btn);
        hadacButton = (Button)findViewById(R.id.hadac_btn);
        backupButton = (Button)findViewById(R.id.backup);
        authButton = (Button)findViewById(R.id.auth_btn);
        userAgreementButton = (Button)findViewById(R.id.user_agreement);
        phoneInput = (EditText)findViewById(R.id.ac_phone);
        codeInput = (EditText)findViewById(R.id.ch_code);
        passwordInput = (EditText)findViewById(R.id.password_1st);
        confirmInput = (EditText)findViewById(R.id.password_cf);
        agreeCheck = (CheckBox)findViewById(R.id.agree_deal);
        agreeText = (TextView)findViewById(R.id.agree_deal_text);

        hadacButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The label text has its own listener, separate from the checkbox.
        agreeText.setOnClickListener(new CheckboxToggleListener(this));
        userSingleton.setIMEI(getDeviceImei(getBaseContext()));

        authButton.setOnClickListener(authClickListener);
        signupButton.setOnClickListener(new SigninSubmitListener(this));
        hadacButton.setOnClickListener(new SigninBackClickListener(this));
        backupButton.setOnClickListener(new SigninHomeClickListener(this));
        userAgreementButton.setOnClickListener(new RegisterAgreementClickListener(this));
    }

    /** 注册 */
    final void register(){
        // Both passwords pass through PasswordEncoder before sending, and device_uuid is read from
        // TelephonyManager again instead of from the singleton cache.
        Map params = new HashMap();
        params.put("req_code", "A103");
        params.put("mobile_no", mobileNo);
        params.put("verify_code", verifyCode);
        params.put("password", PasswordEncoder.encode(password));
        params.put("re_password", PasswordEncoder.encode(rePassword));
        params.put("device_uuid", getDeviceImei(getBaseContext()));

        new RequestTask(this, "http://api.example:8844/mobi", params, registerListener).execute();
    }

    /** 发送验证码 */
    final void sendVerifyCode(){
        // Uses the IMEI cached in the singleton by onCreate; type 1 is sent unchanged.
        Map smsPara = new HashMap();
        smsPara.put("req_code", "A104");
        smsPara.put("mobile_no", mobileNo);
        smsPara.put("device_uuid", userSingleton.getIMEI());
        smsPara.put("type", "1");
        new RequestTask(this, "http://api.example:8844/mobi", smsPara, sendCodeListener).execute();
    }

    final void queryFeeParams(){
        // req_code is written into the map returned by getParamMap, and that same map is then
        // sent.
        Map bankQueryPara = userSingleton.getParamMap();
        bankQueryPara.put("req_code", "K102");
        new RequestTask(this, "http://api.example:8844/mobi", bankQueryPara, queryListener).execute();
    }

    /** 注册数据合法性校验 */
    final boolean validateInput(){

        // Checks stop at the first failure and show a toast. The order is phone, password,
        // confirmation, code; the two passwords are compared only once all four are filled, and
        // the agreement box is checked last. For example, password abc with confirmation abd
        // returns false with the mismatch toast, even when the box is ticked.
        boolean validatedData = false;
        String phoneNumber = phoneInput.getText().toString();
        String cipherText = passwordInput.getText().toString();
        String reCipherText = confirmInput.getText().toString();
        String verifyText = codeInput.getText().toString();
        boolean agreedCheckbox = agreeCheck.isChecked();

        // The non-short-circuit | calls isEmpty on all four fields before testing.
        if((phoneNumber.isEmpty() | cipherText.isEmpty() | reCipherText.isEmpty() | verifyText.isEmpty())){
            if(phoneNumber.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return validatedData;
            }else if(cipherText.isEmpty()){
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return validatedData;
            }else if(!cipherText.isEmpty() & reCipherText.isEmpty()){
                Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
                return validatedData;
            }else if(verifyText.isEmpty()){
                Toast.makeText(this,"请输入验证码", Toast.LENGTH_SHORT).show();
                return validatedData;
            }
        }else{

            if(!cipherText.equals(reCipherText)){
                Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                return validatedData;
            }

        }
        // Reached only when all fields are filled and the passwords match, because every
        // empty-field branch returns earlier.
        if(!agreedCheckbox){
            Toast.makeText(this, "请您仔细阅读并同意注册协议", Toast.LENGTH_SHORT).show();
        }else{
            validatedData = true;
        }
        return validatedData;
    }

    /**
     * Parses the string form of each feeList element as JSON and keeps the fee_discount of the
     * last element whose fee_type is 0. Entries with fee_type 1 and then 0 carrying discount 0.9
     * return 0.9; a null list or no match returns the initial empty value.
     */
    final String getFeeDiscount(){
        String discount = "";

        ArrayList feeDiscList = new ArrayList();

        if(feeList != null) {
            for (int i=0; i < feeList.size(); i++) {
                Map feeParam = JsonUtils.parseJsonMap(feeList.get(i).toString());
                if (feeParam.get("fee_type").equals("0")) {
                    discount = feeParam.get("fee_discount").toString();
                }
            }
            LogUtils.logInfo(feeDiscList.toString());
        }
        return discount;
    }
    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass teardown so code polling stopped sees it as early as possible.
        stopped = true;
        super.onDestroy();
    }

    public String getDeviceImei(Context ctx){
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission and can return null where the device
        // has no telephony identifier.
        return telephonyManager.getDeviceId();
    }
}
