/*
 * Closes ForgetPassword from its top-left back button through BaseApplication.finishActivity. The
 * activity's onBackPressed makes the same call, so both back paths leave the screen the same way.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

/**
 * Forget界面左上角返回按钮的默认点击事件
 */
class ForgetBackClickListener implements View.OnClickListener {

    final ForgetPassword activity;

    ForgetBackClickListener(ForgetPassword activity) {
        this.activity = activity;
    }

    @Override
    //左上角返回键点击监听器，返回到上个界面
    public void onClick(View v) {
        BaseApplication.finishActivity(this.activity, activity.getSupportFragmentManager());
    }
}
