/*
 * Timer task that sets the lock screen's exitPrompted flag back to false on that one activity
 * instance when the timer fires.
 */
package com.lorsaria.app.activity;

import java.util.TimerTask;

class UnlockResetTask extends TimerTask {
    final LockActivity activity;

    UnlockResetTask(LockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPrompted = false;
    }
}
