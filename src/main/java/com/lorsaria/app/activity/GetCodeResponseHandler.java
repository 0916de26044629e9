/*
 * Handles the reply to SigninActivity's check-code request: a "0000" return_code starts the
 * 60-second countdown thread, any other code toasts the server's return_msg, and an empty reply
 * toasts the network tip.
 */
package com.lorsaria.app.activity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class GetCodeResponseHandler implements ResultHandler {

    final SigninActivity activity;

    GetCodeResponseHandler(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map resultMap) {
        LogUtils.logInfo(resultMap.toString());
        // A new Thread around the activity's countdownTask is made on every reply, since a Java
        // thread can be started only once; it is started only on the "0000" path.
        activity.worker = new Thread(activity.countdownTask);
        if (resultMap.size() != 0) {
            if (resultMap.get("return_code").equals("0000")) {
                // 开启线程显示倒计时
                activity.worker.start();
                LogUtils.logInfo(resultMap.toString() + "成功");
                ToastUtils.showToast("申请成功验证码");

            } else {
                ToastUtils.showToast(resultMap.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast(activity.getResources().getString(R.string.tips_net));
        }
    }
}
