/*
 * Finishes the screen held in the static QposManager.activity field when the dialog answer is
 * positive; a negative answer does nothing.
 */
package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class FinishOnConfirmCallback implements BooleanCallback {

    final QposManager activity;

    FinishOnConfirmCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean flag) {
        if (flag) {
            QposManager.activity.finish();
        }
    }

}
