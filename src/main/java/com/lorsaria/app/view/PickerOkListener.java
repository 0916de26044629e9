/*
 * Handles the confirm button of WheelPickerDialog: it reports the type, the last wheel index (0 if
 * the wheel never moved) and true, and then closes the dialog.
 */
package com.lorsaria.app.view;

import android.view.View;

class PickerOkListener implements View.OnClickListener {

    final WheelPickerDialog dialog;

    PickerOkListener(WheelPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.callback.onText(dialog.type);
        dialog.callback.onCount(dialog.selectedIndex);
        dialog.callback.onFlag(true);
        dialog.cancel();
    }
}
