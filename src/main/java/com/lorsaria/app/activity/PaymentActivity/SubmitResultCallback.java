/*
 * Handles the reply to the submit request. An empty map counts as a network failure and shows the
 * tips_net text. return_code "0000" opens the success dialog, and any other code shows the
 * server's return_msg as a toast.
 */
package com.lorsaria.app.activity.PaymentActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class SubmitResultCallback implements ResultHandler {

    final PaymentInfoActivity activity;

    SubmitResultCallback(PaymentInfoActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onResult(Map map) {
        // The whole reply is logged before any check, including an empty one.
        LogUtils.logInfo("resMap=" + map);
        if(map.size() != 0) {
            Object responseCode = map.get("return_code");
            if(responseCode.equals("0000")) {
                activity.showSuccessDialog();
            } else {
                String message = map.get("return_msg").toString();
                ToastUtils.showToast(message);
            }
        } else {
            ToastUtils.showToast(activity.getResources().getString(R.string.tips_net));
        }

    }
}
