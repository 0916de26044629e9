/*
 * Settings click handler that asks for confirmation before unbinding from the merchant. It shows a
 * message dialog whose SyncConfirmListener callback is given this listener and the dialog.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.app.view.MessageDialog;

class UnbindClickListener implements View.OnClickListener {
    final SettingActivity activity;

    UnbindClickListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MessageDialog dialog = new MessageDialog(activity, true, "是否解除与商户的绑定？");
        dialog.setCallback(new SyncConfirmListener(this, dialog));
        dialog.show();
    }
}
