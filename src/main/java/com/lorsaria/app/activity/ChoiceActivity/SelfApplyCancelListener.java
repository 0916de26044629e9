/*
 * Dialog callback that cancels SelfApply's warnDialog, reached through the result callback's
 * owner, whatever answer the user gave.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class SelfApplyCancelListener implements BooleanCallback {

    final SelfApplyResultCallback owner;

    SelfApplyCancelListener(SelfApplyResultCallback callback) {
        this.owner = callback;
    }

    public void onResult(boolean confirmed) {
        this.owner.owner.warnDialog.cancel();
    }
}
