/*
 * Reads SigninActivity's phone field: an empty field shows the phone tip and sends nothing;
 * otherwise the text is stored in mobileNo before sendVerifyCode runs, so that method can read it.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

class PhoneNumberSubmitListener implements View.OnClickListener {

    final SigninActivity activity;

    PhoneNumberSubmitListener(SigninActivity activity) {
        this.activity = activity;
    }

    /** Request a check code upon clicking the button */
    @Override
    public void onClick(View v) {

        if (activity.phoneInput.getText().toString().isEmpty()) {
            ToastUtils.showToast(activity.getResources().getString(R.string.tips_phone));
        } else {
            activity.mobileNo = activity.phoneInput.getText().toString();
            activity.sendVerifyCode();
        }
    }
}
