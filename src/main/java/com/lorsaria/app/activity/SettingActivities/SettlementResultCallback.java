/*
 * Handles the G101 settlement reply for Settings. An empty map shows the network toast, a non-0000
 * code shows return_msg, and 0000 updates billCycleText.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class SettlementResultCallback implements ResultHandler {
    private final Settings owner;

    SettlementResultCallback(Settings owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Map result) {
        if (result.size() != 0) {
            LogUtils.logInfo(result.toString());
            if (result.get("return_code").toString().equals("0000")) {
                // addressTextValue is the flag that was sent, so 1 now displays T+0 and 0 displays
                // T+1. For example, a shown T+1 is sent as 1 and shown here as T+0.
                if (owner.addressTextValue.equals("1")) {
                    owner.billCycleText.setText("T+0");
                } else {
                    owner.billCycleText.setText("T+1");
                }
            } else {
                ToastUtils.showToast(result.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast(owner.getResources().getString(R.string.tips_net));
        }
    }
}
