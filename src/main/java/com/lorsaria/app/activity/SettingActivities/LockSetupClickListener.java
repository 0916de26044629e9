/*
 * Click handler that closes the LockSetup screen through BaseApplication.finishActivity, passing
 * the activity and its support fragment manager.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class LockSetupClickListener implements View.OnClickListener {
    private final LockSetup owner;

    LockSetupClickListener(LockSetup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(owner, owner.getSupportFragmentManager());
    }
}
