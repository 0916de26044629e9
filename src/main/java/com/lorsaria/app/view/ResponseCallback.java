/*
 * Handles the summary request result for ManageView. It logs the map and shows a network tip when
 * the map is empty. When return_code is "0000" it passes the map to showSummary; otherwise it
 * toasts return_msg.
 */
package com.lorsaria.app.view;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class ResponseCallback implements ResultHandler {

    final ManageView manageView;

    ResponseCallback(ManageView manageView) {
        this.manageView = manageView;
    }

    @Override
    public void onResult(Map result) {
        LogUtils.logDebug(result.toString());
        if (result.size() != 0) {
            // A non-empty map must contain return_code, because equals is called on that value
            // directly.
            if (result.get("return_code").equals("0000")) {
                manageView.showSummary(result);
            } else {
                ToastUtils.showToast(result.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast(manageView.getResources().getString(R.string.tips_net));
        }
    }
}
