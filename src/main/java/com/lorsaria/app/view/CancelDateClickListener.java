/*
 * Handles the date dialog's cancel button. It closes the dialog and does not notify the dialog's
 * result listener.
 */
package com.lorsaria.app.view;

import android.view.View;

class CancelDateClickListener implements View.OnClickListener {
    final TaxisDateDialog dialog;

    CancelDateClickListener(TaxisDateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
