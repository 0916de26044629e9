/*
 * Response handler for ChooseBluActivity requests. It logs every result, and when a non-empty
 * result carries a return_code other than "0000" it shows that result's return_msg in a toast. A
 * "0000" result has no visible effect.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import java.util.Map;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;

class ChooseBluResultCallback implements ResultHandler {

    final ChooseBluActivity owner;

    ChooseBluResultCallback(ChooseBluActivity activity) {
        this.owner = activity;
    }

    public void onResult(Map result) {
        LogUtils.logInfo(result.toString());
        if (result != null && result.size() > 0 &&
                !result.get("return_code").toString().equals("0000")) {
            ToastUtils.showToast(result.get("return_msg").toString());
        }

    }
}
