/*
 * Dialog callback for UploadPhoto that finishes the activity only when the result is true. A false
 * result leaves the screen open.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class FinishOnConfirmCallback implements BooleanCallback {
        final UploadPhoto activity;

        FinishOnConfirmCallback(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onResult(boolean b) {
            if (b)
                activity.finish();
        }
    }
