/*
 * Handles the finish button on ResetPassword. validateInput reads and checks both password fields,
 * and the reset request is sent only when it returns true.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.view.View;

/**
 * Reset界面完成按钮的默认点击事件
 */
class FinishClickListener implements View.OnClickListener{

    final ResetPassword activity;

    FinishClickListener(ResetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	//判断输入的密码是否正确
    	if (activity.validateInput()) {
    		activity.submitReset();// 发送请求修改密码
    	}
    }

}
