/*
 * Closes ResetPassword from its top-left back button through BaseApplication.finishActivity. This
 * matches the activity's own onBackPressed, so both back paths behave alike.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

/**
 * Reset界面左上角返回按钮的默认点击事件
 */
class ResetBackClickListener implements View.OnClickListener {

    final ResetPassword activity;

    ResetBackClickListener(ResetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(this.activity, activity.getSupportFragmentManager());
    }
}
