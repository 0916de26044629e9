/*
 * Handles the no-limit button. It sends empty year, month and day so the selection listener clears
 * the chosen bound, then closes the dialog.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.common.utils.LogUtils;

class UnlimitDateClickListener implements View.OnClickListener {
    final TaxisDateDialog dialog;

    UnlimitDateClickListener(TaxisDateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.listener.onMessage("");
        dialog.listener.onTitle("");
        dialog.listener.onHint("");
        dialog.listener.onToggle(true);
        // Logs the fields from the last confirm; the empty values sent above do not change them.
        LogUtils.logInfo(dialog.year + "/" + dialog.month + "/" + dialog.day);
        dialog.cancel();
    }
}
