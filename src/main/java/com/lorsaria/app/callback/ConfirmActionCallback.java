package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class ConfirmActionCallback implements BooleanCallback {

    final QposManager activity;

    ConfirmActionCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean flag) {
        // Only a positive answer is forwarded to activity.booleanCallback; a negative one is
        // dropped.
        if (flag) {
            activity.booleanCallback.onResult(true);
        }
    }

}
