/*
 * Back button handler that closes the payment screen through BaseApplication.finishActivity,
 * passing along the activity's support fragment manager.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class PaymentBackClickListener implements View.OnClickListener{

    final PaymentInfoActivityBackup activity;

    PaymentBackClickListener(PaymentInfoActivityBackup activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        BaseApplication.finishActivity(activity, activity.getSupportFragmentManager());
    }
}
