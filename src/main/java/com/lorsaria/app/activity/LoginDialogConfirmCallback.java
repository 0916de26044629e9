/*
 * Confirm callback for the dialog shown for user_type "3" with apply_status "2". A true result
 * makes the login activity send its parameter request and then cancels the dialog. A false result
 * does nothing.
 */
package com.lorsaria.app.activity;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.callback.BooleanCallback;

class LoginDialogConfirmCallback implements BooleanCallback {
    final LoginResponseCallback callback;
    final MessageDialog messageDialog;

    LoginDialogConfirmCallback(LoginResponseCallback callback,
            MessageDialog messageDialog) {
        super();
        this.callback = callback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            this.callback.activity.sendParamRequest();
            messageDialog.cancel();
        }
    }
}
