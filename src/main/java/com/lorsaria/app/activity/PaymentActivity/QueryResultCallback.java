/*
 * Logs a server reply only when the map is non-empty and return_code equals "0000"; every other
 * reply is ignored, and nothing is shown to the user in any case.
 */
package com.lorsaria.app.activity.PaymentActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;

import java.util.Map;

class QueryResultCallback implements ResultHandler {

    final PaymentInfoActivity activity;

    QueryResultCallback(PaymentInfoActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onResult(Map map) {
        if(map.size() != 0) {
            Object responseCode = map.get("return_code");
            if(responseCode.equals("0000")) {
                LogUtils.logInfo(map.toString());
            }
        }

    }
}
