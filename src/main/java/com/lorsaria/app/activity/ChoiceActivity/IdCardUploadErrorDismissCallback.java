/*
 * Cancels the activity's dialog, reached through the parent IdCardUploadCallback, when the error
 * notice is answered, whatever boolean it receives.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class IdCardUploadErrorDismissCallback implements BooleanCallback {
        final IdCardUploadCallback parent;

        IdCardUploadErrorDismissCallback(IdCardUploadCallback idCardUploadCallback) {
            parent = idCardUploadCallback;
        }

        @Override
        public void onResult(boolean b) {
            parent.activity.dialog.cancel();
        }
    }
