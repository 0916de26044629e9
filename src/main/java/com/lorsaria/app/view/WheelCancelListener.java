/*
 * Cancel-button handler that closes the region picker without calling its callback, so no
 * selection is reported.
 */
package com.lorsaria.app.view;

import android.view.View;

class WheelCancelListener implements View.OnClickListener {

    final WheelDialog dialog;

    WheelCancelListener(WheelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
