/*
 * Handles the next button on ForgetPassword. It copies the phone and code fields into the activity
 * and runs validateInput. It opens ResetPassword only if the phone still equals confirmedPhone,
 * the number the code was requested for. For example, requesting a code for one number and then
 * editing the field to another shows the account error tip.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

/**
 * 下一步按钮的默认点击事件
 */
class NextClickListener implements View.OnClickListener{

    final ForgetPassword activity;

    NextClickListener(ForgetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View btn) {
        // 获取手机号码和验证码
        activity.phone = activity.phoneInput.getText().toString();
        activity.verifyCode = activity.codeInput.getText().toString();

        if (activity.validateInput()) {
            // 如果验证成功
        	if (activity.phone.equals(activity.confirmedPhone)) {
        		// 跳转到重置密码界面
        		activity.resetIntent = new Intent(activity, ResetPassword.class);
        		activity.resetIntent.putExtra("mobile_no", activity.phone);
        		activity.resetIntent.putExtra("verify_code", activity.verifyCode);

        		// 启动activity
        		activity.startActivity(activity.resetIntent);
        		// 定义动画
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        	} else {
        		ToastUtils.showToast(activity.getString(R.string.tips_account_error));
        	}
        }
    }

}
