/*
 * Closes the network-error dialog that SettingResponseHandler shows for an empty reply; it ignores
 * the answer and cancels whatever messageDialog the activity holds.
 */
package com.lorsaria.app.activity;

import com.lorsaria.common.callback.BooleanCallback;

class SettingNetErrorDialogListener implements BooleanCallback {

    final SettingResponseHandler parent;

    SettingNetErrorDialogListener(SettingResponseHandler parent) {
        this.parent = parent;
    }

    /** Dismiss the dialog */
    @Override
    public void onResult(boolean bool) {
        parent.activity.messageDialog.cancel();
    }
}
