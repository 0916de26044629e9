/*
 * Timer task that clears SignChoiceActivity's static backPressedOnce flag when it fires; the held
 * activity reference is not read.
 */
package com.lorsaria.app.activity;

import java.util.TimerTask;

class ClickFlagResetTask extends TimerTask {

    final SignChoiceActivity activity;

    ClickFlagResetTask(SignChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SignChoiceActivity.backPressedOnce = false;
    }
}
