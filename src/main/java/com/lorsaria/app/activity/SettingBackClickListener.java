/*
 * Back button of SettingActivity; closing is left to BaseApplication.finishActivity, which also
 * gets the activity's support fragment manager.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class SettingBackClickListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingBackClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(activity, activity.getSupportFragmentManager());
    }
}
