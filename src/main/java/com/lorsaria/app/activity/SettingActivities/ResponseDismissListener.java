/*
 * Callback for the success dialog from ResponseCallback. Any result cancels SalesInfoCheck's
 * messageDialog and nothing more, so the screen stays open.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

class ResponseDismissListener implements BooleanCallback {
    private final ResponseCallback owner;

    ResponseDismissListener(ResponseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        owner.owner.messageDialog.cancel();
    }
}
