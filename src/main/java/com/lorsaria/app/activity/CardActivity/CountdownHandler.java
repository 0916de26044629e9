/*
 * Runs on the UI thread and turns messages from CountdownRunnable into the get-code button's
 * state. Message 1 shows the remaining seconds and disables the button; message 2 restores the
 * label and makes the button clickable again.
 */
package com.lorsaria.app.activity.CardActivity;

import android.os.Handler;
import android.os.Message;

class CountdownHandler extends Handler {
    final AddCardStepOne activity;

    CountdownHandler(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // msg.obj already ends in a space, so a tick of 59 displays as "请稍等-59 ".
                String time = "请稍等-" + msg.obj;
                activity.getCodeView.setText(time);
                activity.getCodeView.setClickable(false);
                break;
            case 2:
                activity.getCodeView.setText("获取验证码");
                activity.getCodeView.setClickable(true);
            default:
                break;
        }
    }
}
