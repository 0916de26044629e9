/*
 * Forwards a click to the payment activity's showFeePopup, which builds the fee name list and
 * drops it below the fee row.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.view.View;

class FeeClickListener implements View.OnClickListener {

    final PaymentInfoActivity activity;

    FeeClickListener(PaymentInfoActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showFeePopup();
    }
}
