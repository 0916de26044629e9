/*
 * Result handler that only logs the response, and only when the map is non-empty and return_code
 * is "0000"; failures and empty results are ignored.
 */
package com.lorsaria.app.activity.PaymentActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;

import java.util.Map;

class LogResponseCallback implements ResultHandler{
    final PaymentInfoActivityBackup activity;

    LogResponseCallback(PaymentInfoActivityBackup activity){
        this.activity = activity;
    }

    @Override
    public void onResult(Map resMap) {
        if (resMap.size() != 0) {
            if (resMap.get("return_code").equals("0000")) {
                LogUtils.logInfo(resMap.toString());
            }
        }
    }
}
