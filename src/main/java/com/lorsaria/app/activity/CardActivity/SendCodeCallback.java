/*
 * Handles the verification-code response. On 0000 it clears the stop flag and starts a fresh
 * countdown thread with the shared runnable; otherwise it shows a generic busy message instead of
 * the server's text.
 */
package com.lorsaria.app.activity.CardActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.ToastUtils;

import java.util.Map;

class SendCodeCallback implements ResultHandler {
    final AddCardStepOne activity;

    SendCodeCallback(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        if (map.get("return_code").toString().equals("0000")) {
            // Must be cleared before the thread starts, or a flag left set by the previous count
            // would make the new loop exit at once without posting anything.
            activity.destroyed = false;
            activity.countdownThread = new Thread(activity.countdownTask);
            activity.countdownThread.start();
            ToastUtils.showToast("发送验证码成功");
        } else {
            ToastUtils.showToast("网络繁忙，请稍后再试");
        }
    }
}
