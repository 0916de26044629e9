/*
 * Handles the server reply to an add-salesperson request. Return code "0000" shows the success
 * dialog, and any other code toasts the server's return_msg.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class AddSalesResultListener implements ResultHandler {
    final AddSales addSales;

    AddSalesResultListener(AddSales addSales) {
        this.addSales = addSales;
    }

    @Override
    public void onResult(Map resMap) {
        LogUtils.logInfo("resMap=" + resMap);
        // An empty map stands for a failed network call, not a server reply, so it gets the
        // generic network tip.
        if (resMap.size() != 0) {
            if (resMap.get("return_code").equals("0000")) {
                this.addSales.showAddSuccessDialog();
            } else {
                ToastUtils.showToast(resMap.get("return_msg").toString());
            }

        } else {
            ToastUtils.showToast(this.addSales.getResources().getString(R.string.tips_net));
        }
    }
}
