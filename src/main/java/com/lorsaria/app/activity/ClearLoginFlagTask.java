/*
 * Timer task that sets LoginActivity's static exitPrompted flag back to false when the timer
 * fires, for every instance at once.
 */
package com.lorsaria.app.activity;

import java.util.TimerTask;

class ClearLoginFlagTask extends TimerTask {
    final LoginActivity activity;

    ClearLoginFlagTask(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        LoginActivity.exitPrompted = false;
    }
}
