/*
 * Callback for the error dialog shown when the terminal lookup returns a non-0000 code. Any
 * result, true or false, cancels EditDevice's current messageDialog.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

class ErrorDialogCancelListener implements BooleanCallback {
    private final MposResultHandler owner;

    ErrorDialogCancelListener(MposResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        owner.device.messageDialog.cancel();
    }
}
