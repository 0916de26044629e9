/*
 * Back click handler for Settings. It removes the screen from ActivityStack, closes it through
 * BaseApplication.finishActivity with its fragment manager, and then calls finish directly.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseApplication;

class SettingsBackClickListener implements View.OnClickListener {
    private final Settings owner;

    SettingsBackClickListener(Settings owner) {
        this.owner = owner;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        ActivityStack.removeActivity(owner);
        BaseApplication.finishActivity(owner, owner.getSupportFragmentManager());
        owner.finish();
    }
}
