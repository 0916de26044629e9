/*
 * One-shot TimerTask that re-enables RenameSubmitListener's button; any exception thrown while
 * doing so is swallowed.
 */
package com.lorsaria.app.activity.SettingActivities;

import java.util.TimerTask;

class ReenableButtonTask extends TimerTask {
    ReenableButtonTask(RenameSubmitListener listener) {
        this.listener = listener;
    }

    public void run() {
        try {
            listener.button.setEnabled(true);
        } catch (Exception e) {
        }
    }

    final RenameSubmitListener listener;
}
