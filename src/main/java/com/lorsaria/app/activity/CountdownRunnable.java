/*
 * Background countdown for SigninActivity's check-code button: it posts one message per second to
 * the activity's uiHandler, then a final restore message, and sets the activity's stopped flag.
 */
package com.lorsaria.app.activity;

import android.os.Message;

class CountdownRunnable implements Runnable {

    final SigninActivity activity;

    CountdownRunnable(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int i = 60;
        while (!activity.stopped) {
            // Starting from 60, each pass sleeps and then decrements, so the posted texts run from
            // "59 " down to "0 "; an interrupted sleep is logged and the count still advances.
            while (i >= 1) {  // 60秒倒计时
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i--;
                Message msg = new Message();
                msg.what = 1;
                msg.obj = i + " ";
                activity.uiHandler.sendMessage(msg);
            }
            // 倒计时结束，恢复按钮并打标记结束循环
            Message msg = new Message();
            msg.what = 2;
            activity.uiHandler.sendMessage(msg);
            // Setting stopped ends the outer loop after the single full countdown.
            activity.stopped = true;
        }
    }
}
