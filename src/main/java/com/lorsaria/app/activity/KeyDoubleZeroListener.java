/*
 * Double-zero key of TestActivity: appends "00" to the typed buffer and shows the whole buffer
 * through setResult, so "5" becomes "500".
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyDoubleZeroListener implements View.OnClickListener {

    final TestActivity activity;

    KeyDoubleZeroListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputBuffer += "00";
        activity.setResult(activity.inputBuffer);
    }
}
