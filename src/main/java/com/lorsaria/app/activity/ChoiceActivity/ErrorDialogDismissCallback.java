/*
 * Callback for the error dialog raised by UploadResponseCallback. Whatever the boolean, it cancels
 * the dialog stored on the UploadPhoto activity.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class ErrorDialogDismissCallback implements BooleanCallback {
        final UploadResponseCallback parent;

        ErrorDialogDismissCallback(UploadResponseCallback uploadResponseCallback) {
            parent = uploadResponseCallback;
        }

        @Override
        public void onResult(boolean b) {
            parent.activity.dialog.cancel();
        }
    }
