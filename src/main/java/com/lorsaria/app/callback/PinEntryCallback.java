package com.lorsaria.app.callback;

import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.PayPasswordListener;

/**
 * Routes the PIN dialog result to the card reader service or to sendPinKey, depending on the pin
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
        activity.fullScreenDialog.dismiss();
        activity.fullScreenDialog = null;
        if (DialogHolder.loadDialog != null && DialogHolder.loadDialog.isShowing()) {
            DialogHolder.loadDialog.cancel();
        }
        // In a sale (transType 1), cancelling also closes the screen.
        if (activity.transType == 1) {
            QposManager.activity.finish();
        }
    }

    @Override
    public void onComplete(String pin) {
        // Type 2 sends the PIN to qposService; all other types go to sendPinKey.
        if (pinType == 2) {
            QposManager.qposService.sendPin(pin);
        } else {
            activity.sendPinKey(pin);
        }
        activity.fullScreenDialog.dismiss();
        activity.fullScreenDialog = null;
    }

}
