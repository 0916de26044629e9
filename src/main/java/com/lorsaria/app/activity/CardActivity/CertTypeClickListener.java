/*
 * ID-type button; opens the wheel dialog listing the identity document types.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

class CertTypeClickListener implements View.OnClickListener {
    final AddCardStepOne activity;

    CertTypeClickListener(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCertTypeDialog();
    }
}
