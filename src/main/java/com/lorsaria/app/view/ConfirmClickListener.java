/*
 * Closes a MessageDialog from its confirm button: it passes true to the dialog's callback when one
 * is set, then cancels the dialog.
 */
package com.lorsaria.app.view;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    ConfirmClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onResult(true);
        }
        dialog.cancel();
    }
}
