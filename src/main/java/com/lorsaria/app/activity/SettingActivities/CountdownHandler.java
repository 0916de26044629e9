/*
 * Main-thread handler that redraws the SMS code button of Settings during a countdown.
 * SmsCodeClickListener creates it, and that listener's owner gives access to the button.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.os.Handler;
import android.os.Message;

import com.lorsaria.mpos_individual.R;

class CountdownHandler extends Handler {
    private final SmsCodeClickListener owner;

    CountdownHandler(SmsCodeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1 carries the remaining seconds as text in obj, for example "59 " followed by
        // the seconds string, and shows the button disabled in gray. Message 2 re-enables the
        // button in the theme color with its get_check label.
        switch (msg.what) {
            case 1:
                String result = ((String) msg.obj) + owner.owner.getString(R.string.seconds);
                owner.owner.getAuthButton.setEnabled(false);
                owner.owner.getAuthButton.setBackgroundResource(R.color.gray_one);
                owner.owner.getAuthButton.setText((String) result);
                break;
            case 2:
                owner.owner.getAuthButton.setEnabled(true);
                owner.owner.getAuthButton.setBackgroundResource(R.color.theme_yellow);
                owner.owner.getAuthButton.setText(R.string.get_check);
                break;
            default:
                break;
        }
    }
}
