/*
 * Callback for the network-error dialog on EditDevice. Any result cancels EditDevice's current
 * messageDialog.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

class NetErrorCancelListener implements BooleanCallback {
    private final MposResultHandler owner;

    NetErrorCancelListener(MposResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        owner.device.messageDialog.cancel();
    }
}
