/*
 * Timer task that clears DemoUserActivity's static exitPending flag, ending the window in which a
 * second back press exits the app.
 */
package com.lorsaria.app.demoActivity;

import java.util.TimerTask;

class ExitResetTask extends TimerTask {

    final DemoUserActivity activity;

    ExitResetTask(DemoUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DemoUserActivity.exitPending = false;
    }
}
