/*
 * Background countdown that runs before the login form appears. It posts what-2 messages carrying
 * 3, 2, 1 and 0, one second apart, to the activity's handler. It then posts a what-1 message and
 * marks loginPending.
 */
package com.lorsaria.app.activity;

import android.os.Message;

class LoginCountdownRunnable implements Runnable {
    final LoginActivity activity;

    LoginCountdownRunnable(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs once. loginPending is set after the countdown, so later runs do nothing.
        if (!activity.loginPending) {
            // i is declared outside the loop so the check below can read it. An interrupted sleep
            // skips only that tick's message, so the loop still ends with i at -1.
            int i = 3;
            for (i = 3; i >= 0; --i) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 2;
                    // The trailing space separates the number from the seconds text that
                    // LoginHandler appends.
                    msg.obj = i + " ";
                    activity.handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (i == -1) {
                Message msg = new Message();
                msg.what = 1;
                activity.handler.sendMessage(msg);
                activity.loginPending = true;
            }
        }
    }
}
