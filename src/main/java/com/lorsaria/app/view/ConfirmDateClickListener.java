/*
 * Handles the date dialog's confirm button. It reads the picker, zero-pads month and day, passes
 * all three to the result listener and then closes the dialog.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.common.utils.LogUtils;

class ConfirmDateClickListener implements View.OnClickListener {
    final TaxisDateDialog dialog;

    ConfirmDateClickListener(TaxisDateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.year = String.valueOf(dialog.datePicker.getYear());
        // DatePicker months are zero-based, so 1 is added. The picker's month 2 becomes "3" and is
        // padded to "03".
        dialog.month = String.valueOf(dialog.datePicker.getMonth() + 1);
        dialog.day = String.valueOf(dialog.datePicker.getDayOfMonth());
        if (dialog.month.length() == 1) {
            dialog.month = "0" + dialog.month;
        }
        if (dialog.day.length() == 1) {
            dialog.day = "0" + dialog.day;
        }
        // The year goes out through onMessage, the month through onTitle and the day through
        // onHint, and onToggle(true) follows once all three are set.
        dialog.listener.onMessage(dialog.year);
        dialog.listener.onTitle(dialog.month);
        dialog.listener.onHint(dialog.day);
        dialog.listener.onToggle(true);
        LogUtils.logInfo(dialog.year + "/" + dialog.month + "/" + dialog.day);
        dialog.cancel();
    }
}
