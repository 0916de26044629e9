/*
 * Result handler for the payment request: return_code "0000" opens the activity's success dialog,
 * any other code shows the server's return_msg as a toast, and an empty map shows the network
 * error text.
 */
package com.lorsaria.app.activity.PaymentActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class PaymentResultCallback implements ResultHandler{

    final PaymentInfoActivityBackup activity;

    PaymentResultCallback(PaymentInfoActivityBackup activity){
        this.activity = activity;
    }

    @Override
    public void onResult(Map resMap) {
        LogUtils.logInfo("resMap=" + resMap);
        if (resMap.size() != 0) {
            if (resMap.get("return_code").equals("0000")) {
                activity.showSuccessDialog();
            } else {
                ToastUtils.showToast(resMap.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast(activity.getResources().getString(R.string.tips_net));
        }
    }
}
