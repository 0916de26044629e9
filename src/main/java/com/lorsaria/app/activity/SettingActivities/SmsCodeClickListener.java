/*
 * Click handler that requests an SMS code for the entered phone. It sets pageCode to 7, sends an
 * A104 request with type 3, and installs a new CountdownHandler on Settings to drive the button
 * display.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

class SmsCodeClickListener implements android.view.View.OnClickListener {
    /**
     * owner is package-visible so CountdownHandler can reach getAuthButton and the string
     * resources.
     */
    final Settings owner;

    SmsCodeClickListener(Settings owner) {
        this.owner = owner;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        String phone = owner.acPhoneText.getText().toString();
        // An empty phone only shows the tips_phone toast. No request is sent and no handler is
        // installed.
        if (phone.isEmpty()) {
            ToastUtils.showToast(owner.getString(R.string.tips_phone));
        } else if (!phone.isEmpty()) {
            owner.pageCode = "7";
            owner.requestParams.put("req_code", "A104");
            owner.requestParams.put("mobile_no", phone);
            owner.requestParams.put("type", "3");
            owner.requestData();
            owner.handler = new CountdownHandler(this);
        } else if (phone.isEmpty()) {
            ToastUtils.showToast(owner.getString(R.string.tips_phone));
        }
    }
}
