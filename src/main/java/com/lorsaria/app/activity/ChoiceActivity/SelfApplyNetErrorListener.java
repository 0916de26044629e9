/*
 * Callback for the network error dialog: it cancels SelfApply's warnDialog through the result
 * callback's owner and ignores the boolean answer.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class SelfApplyNetErrorListener implements BooleanCallback {

    final SelfApplyResultCallback owner;

    SelfApplyNetErrorListener(SelfApplyResultCallback callback) {
        this.owner = callback;
    }

    public void onResult(boolean confirmed) {
        this.owner.owner.warnDialog.cancel();
    }
}
