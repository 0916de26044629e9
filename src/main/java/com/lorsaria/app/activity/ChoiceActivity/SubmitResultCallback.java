/*
 * Handles the AddBusiness submit reply after logging it in full. A "0000" return_code calls
 * showSubmitSuccess and any other code toasts return_msg.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class SubmitResultCallback
        implements ResultHandler {
    final AddBusiness addBusiness;

    SubmitResultCallback(AddBusiness addBusiness) {
        this.addBusiness = addBusiness;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo("resMap=" + map);
        // A map with no entries counts as a failed request, not a server reply, so the network tip
        // string is shown instead.
        if (map.size() != 0) {
            if (map.get("return_code").equals("0000")) {
                this.addBusiness.showSubmitSuccess();
            } else {
                ToastUtils.showToast(map.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast(this.addBusiness.getResources().getString(R.string.tips_net));
        }
    }
}
