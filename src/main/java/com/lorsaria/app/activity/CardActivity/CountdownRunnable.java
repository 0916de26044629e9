/*
 * Background countdown that SendCodeCallback starts after a code is sent. It reports each second
 * to countdownHandler.
 */
package com.lorsaria.app.activity.CardActivity;

import android.os.Message;

class CountdownRunnable implements Runnable {
    final AddCardStepOne activity;

    CountdownRunnable(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The value is decremented before each post, so the ticks run from 59 down to 0 over about
        // 60 seconds, followed by a single message 2.
        int time = 60;
        while (!activity.destroyed) {
            // 每秒发送一次剩余秒数
            while (!(time < 1)) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                time--;
                Message message = new Message();
                message.what = 1;
                message.obj = time + " ";
                activity.countdownHandler.sendMessage(message);
            }
            Message message = new Message();
            message.what = 2;
            activity.countdownHandler.sendMessage(message);
            // Setting the shared flag ends the outer loop after a single pass; SendCodeCallback
            // clears it again before starting the next thread.
            activity.destroyed = true;
        }
    }
}
