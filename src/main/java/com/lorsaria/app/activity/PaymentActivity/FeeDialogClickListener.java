/*
 * Forwards a click, with the clicked view, to the backup activity's showFeeChoices, which opens a
 * dialog listing every fee name.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.view.View;

class FeeDialogClickListener implements View.OnClickListener {

    final PaymentInfoActivityBackup activity;

    FeeDialogClickListener(PaymentInfoActivityBackup backupActivity) {
        activity = backupActivity;
    }

    @Override
    public void onClick(View view) {
            activity.showFeeChoices(view);
        }
}
