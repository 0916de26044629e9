/*
 * Handles the reply to the bank-list request made from the login screen. When the reply is
 * non-empty and its return_code is "0000", it stores the adlist map on the activity's user
 * singleton and opens the sign-choice screen. Any other reply is ignored without a message.
 */
package com.lorsaria.app.activity;

import android.content.Intent;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;

import java.util.Map;

class BankListCallback implements ResultHandler {
    final LoginActivity activity;

    BankListCallback(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(Map bankParams) {
        if ((bankParams != null) && (bankParams.size() > 0)) {
            if (bankParams.get("return_code").toString().equals("0000")) {
                LogUtils.logInfo("K102下送:" + bankParams.toString());
                Map map = ((Map) bankParams.get("adlist"));
                activity.userSingleton.setBankList(map);
                activity.intent = new Intent(activity, SignChoiceActivity.class);
                activity.startActivity(activity.intent);
            }
        }
    }
}
