/*
 * Closes a MessageDialog from its cancel button: it passes false to the dialog's callback when one
 * is set, then cancels the dialog.
 */
package com.lorsaria.app.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    CancelClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onResult(false);
        }
        dialog.cancel();
    }
}
