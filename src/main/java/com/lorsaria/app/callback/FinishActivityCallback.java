/*
 * Dialog callback that finishes the static QposManager.activity when the user confirms; a negative
 * answer leaves the screen open.
 */
package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class FinishActivityCallback implements BooleanCallback {

    final QposManager activity;

    FinishActivityCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean b) {
        if (b) {
            QposManager.activity.finish();
        }
    }

}
