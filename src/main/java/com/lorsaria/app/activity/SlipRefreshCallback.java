/*
 * Handles the response map of a sales-slip request. A return_code of "0000" shows the success
 * dialog, any other code toasts the server's return_msg, and a null or empty map toasts the
 * network tip string.
 */
package com.lorsaria.app.activity;

import android.widget.Toast;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class SlipRefreshCallback implements ResultHandler {

    final ElectronicSalesSlip activity;

    SlipRefreshCallback(ElectronicSalesSlip activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(map.toString());
        if (map != null && map.size() > 0) {
            if (map.get("return_code").toString().equals("0000")) {
                activity.showSuccessDialog();
            } else {
                Toast.makeText(activity, map.get("return_msg").toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // An empty response is treated as a network failure rather than a server rejection.
            Toast.makeText(activity, activity.getResources().getString(R.string.tips_net), Toast.LENGTH_SHORT).show();
        }
    }

}
