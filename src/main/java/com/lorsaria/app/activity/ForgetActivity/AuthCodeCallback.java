/*
 * Handles the server reply to the verification code request that SendCodeClickListener sends for
 * ForgetPassword. A reply with return_code "0000" starts the countdown thread on the activity and
 * sets authPassed, which validateInput later requires. Any other code shows the server's
 * return_msg, and an empty map shows the network tip.
 */
package com.lorsaria.app.activity.ForgetActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

/**
 * 验证码回调
 */
class AuthCodeCallback implements ResultHandler {

    final ForgetPassword activity;

    AuthCodeCallback(ForgetPassword activity) {
        this.activity = activity;

    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(map.toString());

        if (map.size() != 0) {

            if (map.get("return_code").equals("0000")) {


                //校验成功后，开始计数
               activity.countdownThread = new Thread(activity.countdownRunnable);
               // Each successful reply creates a new thread over the same countdownRunnable, so
               // the button state during the wait comes from CountdownHandler.
               activity.countdownThread.start();

                ToastUtils.showToast( activity.getResources().getString(R.string.tips_auth_success));
                //设置authPassed为true，标记已成功获取验证码
               activity.authPassed = true;
            } else {
                ToastUtils.showToast( map.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast( activity.getResources().getString(R.string.tips_net));
        }
    }
}
