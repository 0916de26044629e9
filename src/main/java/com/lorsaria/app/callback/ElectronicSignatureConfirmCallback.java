package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class ElectronicSignatureConfirmCallback implements BooleanCallback {

    final ElectronicSignatureCallback signatureCallback;

    ElectronicSignatureConfirmCallback(ElectronicSignatureCallback electronicsignaturecallback) {
        this.signatureCallback = electronicsignaturecallback;
    }

    @Override
    public void onResult(boolean flag) {
        // On confirm, finishes the current screen and then downloads the work key again (C105)
        // through the owning callback's QposManager; once loaded, the action listener starts a new
        // card swipe. Declining does nothing.
        if (flag) {
            QposManager.activity.finish();
            signatureCallback.activity.requestTerminalStatus();
        }
    }

}
