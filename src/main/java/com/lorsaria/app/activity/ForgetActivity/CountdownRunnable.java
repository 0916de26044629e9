/*
 * Counts down 60 seconds on a background thread and posts each remaining value to
 * countdownHandler. It then posts the message that re-enables the code button and sets
 * countdownStopped. The flag is read only once, before the loop, so a run that starts after
 * onDestroy has set it posts nothing.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.os.Message;

/**
 * 发送验证码后的等待倒计时,并将时间通过handler传回activity显示给用户
 */
class CountdownRunnable implements Runnable {

    final ForgetPassword activity;

    CountdownRunnable(ForgetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int WAITING_TIME = 60;
        int seconds = WAITING_TIME;
        //就算设置了stopped跳出了Runnable循环，但只要进行了该Runnable，就会显示出Handler里的内容
        //所以当stopped时也不能执行下面的代码
        if(!activity.countdownStopped) {

            // The thread sleeps before it decrements, so the first message arrives after one
            // second with "59 " and the last with "0 ", 60 what=1 messages in all.
            while (seconds >= 1) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                seconds -= 1;

                Message msg = new Message();
                msg.what = 1;
                msg.obj = seconds + " ";

                activity.countdownHandler.sendMessage(msg);

            }
            //等待时间结束后，显示再次获取验证码
            Message msg = new Message();
            msg.what = 2;
            activity.countdownHandler.sendMessage(msg);
            activity.countdownStopped = true;
        }
    }
}
