/*
 * Click handler that opens LockSetup with the boolean extra isModifyLock set to true. The intent
 * is kept in Settings.intent before it is started.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;

class ModifyLockClickListener implements android.view.View.OnClickListener {
    private final Settings owner;

    ModifyLockClickListener(Settings owner) {
        this.owner = owner;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        owner.intent = new Intent(owner, LockSetup.class);
        owner.intent.putExtra("isModifyLock", true);
        owner.startActivity(owner.intent);
    }
}
