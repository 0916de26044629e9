package com.lorsaria.app.activity.SettingActivities;

import java.util.TimerTask;

class ReenableButtonTask extends TimerTask {
    ReenableButtonTask(RenameSubmitListener listener) {
        this.listener = listener;
    }

    // The timer runs on its own thread; the button is enabled on the UI thread.
    public void run() {
        listener.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    listener.button.setEnabled(true);
                } catch (Exception e) {
                }
            }
        });
    }

    final RenameSubmitListener listener;
}
