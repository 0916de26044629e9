/*
 * Reply handler for the notification detail request. It logs the reply through String.valueOf, so
 * a null reply logs as "null". A null or empty reply gets a network-check toast, while a non-empty
 * reply is only logged.
 */
package com.lorsaria.app.activity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;

import java.util.Map;

class NotificationDetailCallback implements ResultHandler {
    final NotificationDetailActivity activity;

    NotificationDetailCallback(NotificationDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(Map result) {
        LogUtils.logInfo(String.valueOf(result));
        if ((result == null) || (result.size() <= 0)) {
            ToastUtils.showToast("请检查网络连接");
        }
    }
}
