/*
 * Callback for the error dialog that ResponseCallback shows on a non-0000 code. Any result cancels
 * SalesInfoCheck's current messageDialog.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

class ResponseErrorDismissListener implements BooleanCallback {
    private final ResponseCallback owner;

    ResponseErrorDismissListener(ResponseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        owner.owner.messageDialog.cancel();
    }
}
