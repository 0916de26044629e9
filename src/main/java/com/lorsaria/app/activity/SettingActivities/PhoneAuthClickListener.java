/*
 * Click handler that submits a phone number and SMS code as a G102 request, setting pageCode to 2
 * first. It sends only when Settings.flag is true and both fields are filled.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

class PhoneAuthClickListener implements android.view.View.OnClickListener {
    private final Settings owner;

    PhoneAuthClickListener(Settings owner) {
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
        String authCode = owner.authCodeText.getText().toString();
        if (owner.flag && !phone.isEmpty() && !authCode.isEmpty()) {
            owner.pageCode = "2";
            owner.requestParams.put("req_code", "G102");
            owner.requestParams.put("verify_code", authCode);
            owner.requestParams.put("mobile_no", phone);
            owner.requestData();
        } else {
            // An empty phone always produces the tips_phone toast. Otherwise tips_auth_input is
            // shown, which also covers a filled code while flag is false.
            if (phone.isEmpty()) {
                ToastUtils.showToast(owner.getResources().getString(R.string.tips_phone));
            } else {
                ToastUtils.showToast(owner.getResources().getString(R.string.tips_auth_input));
            }
        }
    }
}
