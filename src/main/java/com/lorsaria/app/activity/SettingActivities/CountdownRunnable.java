/*
 * Background countdown for the Settings screen. Once a second it sends the remaining seconds to
 * owner.handler as message 1. After sixty ticks it sends message 2 and sets destroyed so the outer
 * loop stops.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.os.Message;

class CountdownRunnable implements Runnable {
    private final Settings owner;

    CountdownRunnable(Settings owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int stay_time = 60;
        while (true) {
            // destroyed is checked only at the top of the outer loop, so setting it mid-countdown
            // does not stop the inner ticks.
            if (owner.destroyed) {
                break;
            }
            while (stay_time >= 1) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stay_time--;
                Message msg = new Message();
                msg.what = 1;
                // The count is decremented before sending, so the first message reads "59 " and
                // the last reads "0 ".
                msg.obj = stay_time + " ";
                owner.handler.sendMessage(msg);
            }
            Message msg = new Message();
            msg.what = 2;
            owner.handler.sendMessage(msg);
            owner.destroyed = true;

        }
    }
}
