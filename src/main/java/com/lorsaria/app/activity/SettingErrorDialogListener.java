/*
 * Closes the server-error dialog that SettingResponseHandler stored in the activity's
 * messageDialog field, whatever the boolean answer is.
 */
package com.lorsaria.app.activity;

import com.lorsaria.common.callback.BooleanCallback;

class SettingErrorDialogListener implements BooleanCallback {

    final SettingResponseHandler parent;

    SettingErrorDialogListener(SettingResponseHandler parent) {
        this.parent = parent;
    }

    /** Dismiss the dialog on return */
    @Override
    public void onResult(boolean bool) {
        parent.activity.messageDialog.cancel();
    }
}
