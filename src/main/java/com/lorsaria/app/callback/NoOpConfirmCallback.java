/*
 * Dialog answer handler whose onResult does nothing, so either answer leaves all state unchanged.
 */
package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class NoOpConfirmCallback implements BooleanCallback {

    final QposManager activity;

    NoOpConfirmCallback(QposManager qposmanager) {
        this.activity = qposmanager;
    }

    @Override
    public void onResult(boolean flag) {
    }
}
