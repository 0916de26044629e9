/*
 * Opens ResetPassword when the server reports return_code "0000". It passes the phone and verify
 * code stored on ForgetPassword as the mobile_no and verify_code extras that
 * ResetPassword.onCreate reads. An empty map or any other code does nothing.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.content.Intent;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

/**
 * 验证码校验成功后的回调
 */

class AuthSuccessCallback implements ResultHandler {

    final ForgetPassword activity;

    AuthSuccessCallback(ForgetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        if (map.size() != 0) {
            if (map.get("return_code").equals("0000")) {
            	
            	// The intent is kept in the activity's resetIntent field, the same field
            	// NextClickListener fills.
            	activity.resetIntent=new Intent(activity, ResetPassword.class);
                activity.resetIntent.putExtra("mobile_no", activity.phone);
                activity.resetIntent.putExtra("verify_code", activity.verifyCode);
            	 
                activity.startActivity(activity.resetIntent);
                // 定义动画
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    }
}
