/*
 * Callback for the password dialog that LockToggleClickListener opens when the lock switch is
 * turned off. On true it stores LOCK_KEY as false, shows a success toast and closes Settings.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

class LockCloseConfirmListener implements BooleanCallback {
    private final LockToggleClickListener owner;

    LockCloseConfirmListener(LockToggleClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        if (cancel) {
            // apply writes in the background, so finish does not wait for the disk write.
            owner.owner.prefs.edit().putBoolean("LOCK_KEY", false).apply();
            ToastUtils.showToast(owner.owner.getResources().getString(R.string.hint_success));
            owner.owner.finish();
        }
    }
}
