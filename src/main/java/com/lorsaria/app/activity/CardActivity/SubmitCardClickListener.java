/*
 * Bind button: sends the binding only when validateInput passes. Otherwise it asks the user to
 * complete the card details and sends no request.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

import com.lorsaria.common.utils.ToastUtils;

class SubmitCardClickListener implements View.OnClickListener {
    final AddCardStepOne activity;

    SubmitCardClickListener(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.validateInput())
            activity.submitBindCard();
        else
            ToastUtils.showToast("请完善卡片信息");

    }
}
