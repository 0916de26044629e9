/*
 * Closes the calculator screen. It fetches the shared QPOS manager for the activity and clears the
 * entered operand. It then asks the QPOS service to drop its Bluetooth link before it finishes the
 * activity.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.app.callback.QposManager;

class CaculatorDisconnectListener implements View.OnClickListener {
    final CaculatorActivity activity;

    CaculatorDisconnectListener(CaculatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.qposManager = QposManager.getInstance(activity, activity);
        activity.operand = "";

        try {
            QposManager.getQposService().disconnectBT();
        } catch (Exception ex) {
            // the screen is closed regardless of the disconnect result
        }

        activity.finish();
    }
}
