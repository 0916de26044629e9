/*
 * Confirm handler for the success dialog; it stores a new LoginActivity intent in the activity's
 * intent field and starts it, without finishing the payment activity here.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorsaria.app.activity.LoginActivity;

class SuccessDialogListener implements DialogInterface.OnClickListener{

    final PaymentInfoActivity activity;

    SuccessDialogListener(PaymentInfoActivity paymentActivity){
        activity = paymentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(activity.intent);
    }
}
