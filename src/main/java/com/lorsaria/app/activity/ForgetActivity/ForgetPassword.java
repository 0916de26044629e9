/*
 * First step of password recovery: the user enters a phone number, requests a verification code,
 * types the code and moves on to ResetPassword. The helper classes in this package hold a
 * reference to the activity and read or write its package-private fields directly.
 * SendCodeClickListener sets phone and confirmedPhone and sends the request, AuthCodeCallback
 * starts the countdown and sets authPassed, and NextClickListener checks everything before it
 * opens the reset screen. countdownStopped is shared with the countdown thread and is set in
 * onDestroy.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.EmptyUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

public class ForgetPassword extends BaseActivity{

	private Button nextButton;//下一步
	EditText phoneInput , codeInput;//手机号码和验证码输入框
	Button authButton;//验证按钮

	EmptyUtils requestHelper = new EmptyUtils();

	String phone;//用户输入的手机号
	String confirmedPhone;//点击获取验证码时的手机号,用于跟用户输入的手机号对比
	String verifyCode;//用户输入的验证码
	/**
	 * Set only by AuthCodeCallback on a "0000" reply and never cleared here. A later change of
	 * phone number is therefore caught by the confirmedPhone check in NextClickListener instead.
	 */
	boolean authPassed = false;//标记是否成功获得验证码

	ResultHandler codeCallback = new AuthCodeCallback(this);
	private ResultHandler resetCallback =new AuthSuccessCallback(this);

	Intent resetIntent;

	//初始化左上角返回键、标题和跳转事件
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.forget_password));
		phoneInput = (EditText) this.findViewById(R.id.ac_phone);
		codeInput = (EditText) this.findViewById(R.id.ch_code);
		authButton = (Button) findViewById(R.id.auth_btn);
		nextButton = (Button) findViewById(R.id.forget_next_btn);

		nextButton.setOnClickListener(new NextClickListener(this));
		((Button) findViewById(R.id.backup))
				.setOnClickListener(new ForgetBackClickListener(this));
		// 获取验证码按钮
		authButton.setOnClickListener(sendCodeListener);

	}

	// 输入验证
	final boolean validateInput() {

		boolean result = false;
		// The caller must fill phone and verifyCode first, because a null value would throw. The
		// toasts follow a priority: empty phone first, then a code that was never obtained, then
		// an empty code field.
		if (phone.isEmpty() || verifyCode.isEmpty() || !authPassed) {
			if (phone.isEmpty()) {
				ToastUtils.showToast(getResources().getString(R.string.tips_phone));
			} else if (!authPassed) {
				ToastUtils.showToast(getResources().getString(R.string.tips_auth_fail));
			} else {
				ToastUtils.showToast(getResources().getString(R.string.tips_auth_input));
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 获取设备UUID
	 */
	public String getDeviceUuid(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The result is sent as device_uuid with the code request.
		String deviceUuid = tm.getDeviceId();
		return deviceUuid;
	}

	// 左上角返回键事件
	@Override
	public void onBackPressed() {
		BaseApplication.finishActivity(this, this.getSupportFragmentManager());
	}

    /* Life Cycle Methods */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setLayout(R.layout.activity_forget_password);
		this.initViews();
	}



	Thread countdownThread;
	Handler countdownHandler = new CountdownHandler(this);

	private View.OnClickListener sendCodeListener = new SendCodeClickListener(this);

	/**
	 * Marked volatile because the countdown thread reads it while the UI thread writes it in
	 * SendCodeClickListener and onDestroy.
	 */
	volatile boolean countdownStopped = false;
	Runnable countdownRunnable = new CountdownRunnable(this);

	@Override
	protected void onDestroy() {
		this.countdownStopped = true;
		super.onDestroy();
	}
    
}
