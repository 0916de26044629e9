/*
 * Home button of SigninActivity; it closes the screen the same way as the back button, through
 * BaseApplication.finishActivity.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class SigninHomeClickListener implements View.OnClickListener {

    final SigninActivity activity;

    SigninHomeClickListener(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(activity, activity.getSupportFragmentManager());
    }
}
