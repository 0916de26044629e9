/*
 * Handler on UploadPhoto that re-enables confirmButton for any message it receives.
 * DelayedEnableThread sends it one message a second after a submit click.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.os.Handler;
import android.os.Message;

class EnableButtonHandler extends Handler {
        final UploadPhoto activity;

        EnableButtonHandler(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            activity.confirmButton.setEnabled(true);
        }
    }
