/*
 * Get-code button; asks the activity to request an SMS verification code for the typed phone
 * number.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

class VerifyCodeClickListener implements View.OnClickListener {
    final AddCardStepOne activity;

    VerifyCodeClickListener(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestVerifyCode();
    }
}
