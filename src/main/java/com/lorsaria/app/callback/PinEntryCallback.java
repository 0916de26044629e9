package com.lorsaria.app.callback;

import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.PayPasswordListener;

/**
 * Routes the PIN dialog result to the card reader service or to submitPin, depending on the pin
 * type.
 */
class PinEntryCallback implements PayPasswordListener {

    final QposManager activity;
    final int pinType;

    PinEntryCallback(QposManager activity, int i) {
        this.activity = activity;
        pinType = i;
    }

    @Override
    public void onCancel() {
        // Type 2 cancels the PIN request on qposService; other types need no reader call.
        if (pinType == 2) {
            QposManager.qposService.cancelPin();
        }
        // The dialog reference is cleared on every outcome, so it must not be used after this
        // callback runs.
        activity.payPasswordDialog.dismiss();
        activity.payPasswordDialog = null;
        if (DialogHolder.loadDialog != null && DialogHolder.loadDialog.isShowing()) {
            DialogHolder.loadDialog.cancel();
        }
        // In entry mode 1, cancelling also closes the screen.
        if (activity.entryMode == 1) {
            QposManager.activity.finish();
        }
    }

    @Override
    public void onComplete(String pin) {
        // Type 2 sends the PIN to qposService; all other types go to submitPin.
        if (pinType == 2) {
            QposManager.qposService.sendPin(pin);
        } else {
            activity.submitPin(pin);
        }
        activity.payPasswordDialog.dismiss();
        activity.payPasswordDialog = null;
    }

}
