/*
 * Updates ForgetPassword's code button from messages that CountdownRunnable posts from a
 * background thread, so the view changes run on the handler's thread. A message with what 1
 * carries the remaining seconds as text and keeps the button disabled and gray; what 2 re-enables
 * the button and restores its label.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.os.Handler;
import android.os.Message;

import com.lorsaria.mpos_individual.R;

/**
 * 验证码60秒倒计时的handler
 */
class CountdownHandler extends Handler {

    final ForgetPassword activity;

    CountdownHandler(ForgetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                // msg.obj is the string CountdownRunnable builds, for example "59 ", followed by
                // the seconds resource.
                String s = (String) msg.obj + activity.getResources().getString(R.string.seconds);
                activity.authButton.setEnabled(false);
                activity.authButton.setBackgroundResource(R.color.gray_one);
                activity.authButton.setText(s);
                break;
            case 2:
                activity.authButton.setEnabled(true);
                activity.authButton.setBackgroundResource(R.color.theme_yellow);
                activity.authButton.setText(R.string.get_check);
                break;
            default:
                break;
        }
    }
}
