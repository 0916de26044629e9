/*
 * Updates SigninActivity's check-code button from messages posted by CountdownRunnable: what 1
 * disables the button, greys it and shows msg.obj followed by 秒 (seconds), and what 2 re-enables
 * it in the theme colour with its normal label.
 */
package com.lorsaria.app.activity;

import android.os.Handler;
import android.os.Message;

import com.lorsaria.mpos_individual.R;

class CountdownHandler extends Handler {

    final SigninActivity activity;

    CountdownHandler(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other what values are ignored.
        switch (msg.what) {
            case 1:
                String time = String.valueOf(msg.obj);
                time += "秒";
                activity.authButton.setEnabled(false);
                activity.authButton.setBackgroundResource(R.color.gray_one);
                activity.authButton.setText(time);
                break;
            case 2:
                activity.authButton.setEnabled(true);
                activity.authButton.setBackgroundResource(R.color.theme_yellow);
                activity.authButton.setText(R.string.get_check);
                break;
        }
    }
}
