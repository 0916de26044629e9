/*
 * Back-button handler for EditDevice: it passes the activity and its fragment manager to
 * BaseApplication.finishActivity, then calls finish() to close the screen.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class BackClickListener implements View.OnClickListener {
    BackClickListener(EditDevice activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(activity, activity.getSupportFragmentManager());
        activity.finish();
    }

    final EditDevice activity;
}
