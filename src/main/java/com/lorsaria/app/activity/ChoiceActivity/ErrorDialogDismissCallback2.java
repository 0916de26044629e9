package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.BooleanCallback;

class ErrorDialogDismissCallback2 implements BooleanCallback {
        final IdCardUploadCallback parent;

        ErrorDialogDismissCallback2(IdCardUploadCallback idCardUploadCallback) {
            parent = idCardUploadCallback;
        }

        @Override
        public void onResult(boolean b) {
            parent.activity.dialog.cancel();
        }
    }
