/*
 * Forwards a click to the payment activity's onBackPressed, which passes the activity to
 * BaseApplication.finishActivity.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final PaymentInfoActivity activity;

    BackClickListener(PaymentInfoActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
