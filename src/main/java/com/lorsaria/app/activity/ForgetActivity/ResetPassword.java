/*
 * Second step of password recovery: takes the mobile number and verification code from the intent
 * sent by ForgetPassword, reads a new password twice and submits request A105. FinishClickListener
 * calls validateInput before submitReset, and that order matters because validateInput is what
 * copies the field text into newPassword and rePassword. ResetResultCallback handles the reply and
 * opens LoginActivity on success.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.EmptyUtils;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.Map;

public class ResetPassword extends BaseActivity {
	/**
	 * Holds the incoming intent from onCreate until ResetResultCallback replaces it with the
	 * intent to LoginActivity.
	 */
	Intent intent;
	private String mobileNo, newPassword, verifyCode, rePassword;
	private EditText passwordInput, confirmInput;// 密码输入框和密码认证输入框
	private Button finishButton;// 完成按钮

	// 关于服务器交互

	private ResultHandler resetCallback =new ResetResultCallback(this);
	private EmptyUtils requestHelper = new EmptyUtils();

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("重置密码");

		passwordInput = (EditText) findViewById(R.id.password_1st);
		confirmInput = (EditText) findViewById(R.id.password_cf);
		finishButton = (Button) findViewById(R.id.forget_finish_btn);
		finishButton.setOnClickListener(new FinishClickListener(this));
		((Button) findViewById(R.id.backup))
				.setOnClickListener(new ResetBackClickListener(this));
	}

	// 提交
	final void submitReset() {
		// 将用户的信息提交到服务器
		Map<String, Object> val = new HashMap<String, Object>();
		val.put("req_code", "A105");
		val.put("mobile_no", mobileNo);
		val.put("verify_code", verifyCode);
		// Both password fields are passed through PasswordEncoder rather than sent as typed.
		val.put("password", PasswordEncoder.encode(newPassword));
		val.put("re_password", PasswordEncoder.encode(rePassword));

		this.requestHelper = new EmptyUtils();
		new RequestTask(this, "http://mobile.example:8844/mobi",
				val, this.resetCallback).execute();
	}

	// 输入验证
	final boolean validateInput() {
		// 取出输入的密码字符串
		boolean result = true;
		newPassword = passwordInput.getText().toString();
		rePassword = confirmInput.getText().toString();
		// The non-short-circuit | evaluates both sides. Both strings are non-null here, so it acts
		// like ||.
		if (newPassword.isEmpty() | rePassword.isEmpty()) {
			result = false;
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
		} else if (!newPassword.equals(rePassword)) {
			result = false;
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
		}
		return result;
	}

	// 左上角返回键事件
	@Override
	public void onBackPressed() {
		BaseApplication.finishActivity(this, this.getSupportFragmentManager());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setLayout(R.layout.activity_reset_password);
		// 得到从上一activity传来的手机号和验证码
		intent = getIntent();
		// Either extra is null if the sender did not put it. Both are put by NextClickListener and
		// AuthSuccessCallback.
		mobileNo = intent.getStringExtra("mobile_no");
		verifyCode = intent.getStringExtra("verify_code");
		this.initViews();
	}
}
