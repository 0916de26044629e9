/*
 * On a confirmed password it sets LOCK_KEY to false, returns result code 10 to the caller and
 * closes the lock screen. A rejection leaves the screen open.
 */
package com.lorsaria.app.activity;

import com.lorsaria.common.callback.BooleanCallback;

class LockConfirmCallback implements BooleanCallback {

    final LockClickListener parent;

    LockConfirmCallback(LockClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean confirm) {
        if (confirm) {
            this.parent.preferences.edit().putBoolean("LOCK_KEY", false).apply();
            this.parent.activity.setResult(10);
            this.parent.activity.finish();
        }
    }
}
