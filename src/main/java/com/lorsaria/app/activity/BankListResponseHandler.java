/*
 * Handles the reply to a bank-list request made from SigninActivity: when the reply is non-empty
 * and its return_code is "0000", it logs the reply, stores its "adlist" map in the activity's user
 * singleton and replaces the sign-in screen with SignChoiceActivity.
 */
package com.lorsaria.app.activity;

import android.content.Intent;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class BankListResponseHandler implements ResultHandler {

    final SigninActivity activity;

    BankListResponseHandler(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map resultMap) {
        // A null or empty reply, or one with any other code, is ignored silently and leaves the
        // user on the sign-in screen.
        if ((resultMap != null) && (resultMap.size() > 0)) {
            if (resultMap.get("return_code").toString().equals("0000")) {

                LogUtils.logInfo("K102下送:" + resultMap.toString());
                Map bankList = (Map) resultMap.get("adlist");
                activity.userSingleton.setBankList(bankList);
                activity.intent = new Intent(activity, SignChoiceActivity.class);
                activity.startActivity(activity.intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                activity.finish();
            }

        }


    }
}
