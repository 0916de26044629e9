/*
 * Handles the cancel button of WheelPickerDialog: it reports false through onFlag and then cancels
 * the dialog. The dialog's callback must already be set, since it is not checked for null.
 */
package com.lorsaria.app.view;

import android.view.View;

class PickerCancelListener implements View.OnClickListener {

    final WheelPickerDialog dialog;

    PickerCancelListener(WheelPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.callback.onFlag(false);
        dialog.cancel();
    }
}
