/*
 * Handles the unlimit button of WheelPickerDialog, which initViews binds to it. For type "device"
 * or "sales" it reports, in this order, the type, a count one above the size of the matching
 * UserSingleton list, and true, and then closes the dialog. Any other type does nothing and leaves
 * the dialog open.
 */
package com.lorsaria.app.view;

import android.view.View;

class PickerConfirmListener implements View.OnClickListener {
    final WheelPickerDialog dialog;

    PickerConfirmListener(WheelPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.type.equals("device")) {
            dialog.callback.onText(dialog.type);
            dialog.callback.onCount(dialog.userSingleton.getDeviceList().size() + 1);
            dialog.callback.onFlag(true);
            dialog.cancel();
        } else if (dialog.type.equals("sales")) {
            dialog.callback.onText(dialog.type);
            dialog.callback.onCount(dialog.userSingleton.getSalesList().size() + 1);
            dialog.callback.onFlag(true);
            dialog.cancel();
        }
    }
}
