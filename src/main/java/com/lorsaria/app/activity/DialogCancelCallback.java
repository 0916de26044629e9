/*
 * Result callback for the dialog that LoginResponseCallback shows for user_type "3" with
 * apply_status "3". A true result cancels the dialog, and a false result leaves it open.
 */
package com.lorsaria.app.activity;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.callback.BooleanCallback;

class DialogCancelCallback implements BooleanCallback {
    final LoginResponseCallback callback;
    final MessageDialog messageDialog;

    DialogCancelCallback(LoginResponseCallback callback, MessageDialog messageDialog) {
        super();
        this.callback = callback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            messageDialog.cancel();
        }
    }
}
