/*
 * Dialog callback for the network-error tip: whatever the boolean, it cancels the dialog currently
 * held in EditDevice's messageDialog.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

class NetworkErrorDialogCloseListener implements BooleanCallback {
    NetworkErrorDialogCloseListener(RenameResponseHandler handler) {
        owner = handler;
    }

    @Override
    public void onResult(boolean response) {
        owner.activity.messageDialog.cancel();
    }

    final RenameResponseHandler owner;
}
