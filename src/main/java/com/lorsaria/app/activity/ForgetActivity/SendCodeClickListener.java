/*
 * Handles the get-code button on ForgetPassword. It stores the typed phone in both phone and
 * confirmedPhone. For a non-empty number it sends request A104 with type 2 and the device id, and
 * hands the reply to codeCallback. The countdown starts only later, in AuthCodeCallback, after a
 * successful reply.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.view.View;

import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取验证码的默认点击事件
 */
class SendCodeClickListener implements View.OnClickListener{

    final ForgetPassword activity;

    SendCodeClickListener(ForgetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View btn) {
        // 读取手机号
        activity.phone = activity.phoneInput.getText().toString();

        //验证是否为空
        activity.confirmedPhone = activity.phone;
        // confirmedPhone is set before this empty check, so even an empty attempt overwrites it.
        if (activity.phone.isEmpty()) {
            ToastUtils.showToast( activity.getResources().getString(R.string.tips_phone));
        } else {

            //验证通过后

            // 开始计数
            activity.countdownStopped = false;

            // 给服务器发送请求
            Map<String, Object> val = new HashMap<String, Object>();
            // countdownStopped is cleared just above so that the next CountdownRunnable run,
            // started by AuthCodeCallback, counts down again after an earlier run or onDestroy has
            // set the flag.
            val.put("req_code", "A104");
            val.put("mobile_no", activity.phone);
            val.put("type", "2");
            val.put("device_uuid", activity.getDeviceUuid(activity.getBaseContext()));
            new RequestTask( activity, "http://mobile.example:8844/mobi", val, activity.codeCallback).execute();
        }
    }
}
