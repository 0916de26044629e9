/*
 * Cancel-button handler that reports false to the dialog's callback and then closes the dialog.
 * setCallback must have been called before the tap.
 */
package com.lorsaria.app.view;

import android.view.View;

class PasswordCancelListener implements View.OnClickListener {

    final PasswordDialog dialog;

    PasswordCancelListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.callback.onResult(false);
        dialog.cancel();
    }
}
