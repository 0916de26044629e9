/*
 * Back button of SigninActivity, which closes the screen through BaseApplication.finishActivity
 * with the activity's support fragment manager.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class SigninBackClickListener implements View.OnClickListener {

    final SigninActivity activity;

    SigninBackClickListener(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(activity, activity.getSupportFragmentManager());
    }
}
