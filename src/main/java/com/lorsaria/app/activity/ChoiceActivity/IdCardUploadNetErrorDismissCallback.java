/*
 * Whatever boolean the network-error notice returns, this cancels the dialog of the parent
 * IdCardUploadCallback's activity.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class IdCardUploadNetErrorDismissCallback implements BooleanCallback {
        final IdCardUploadCallback parent;

        IdCardUploadNetErrorDismissCallback(IdCardUploadCallback idCardUploadCallback) {
            parent = idCardUploadCallback;
        }

        @Override
        public void onResult(boolean b) {
            parent.activity.dialog.cancel();
        }
    }
