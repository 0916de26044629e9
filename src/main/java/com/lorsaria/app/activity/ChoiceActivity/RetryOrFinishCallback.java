/*
 * Answers the retry dialog that IdCardUploadCallback shows for return code 9998. True calls
 * submitDeviceInfo on UploadPhoto to try again, and false finishes the activity.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class RetryOrFinishCallback implements BooleanCallback {
        final IdCardUploadCallback parent;

        RetryOrFinishCallback(IdCardUploadCallback idCardUploadCallback) {
            parent = idCardUploadCallback;
        }

        @Override
        public void onResult(boolean b) {
            if (b) {
                parent.activity.submitDeviceInfo();
            } else {
                parent.activity.finish();
            }
        }
    }
