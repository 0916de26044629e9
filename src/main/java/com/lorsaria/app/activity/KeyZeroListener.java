/*
 * Digit key 0 of TestActivity: appends a single "0" to the shared input buffer and shows the whole
 * buffer again.
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyZeroListener implements View.OnClickListener {

    final TestActivity activity;

    KeyZeroListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputBuffer += "0";
        activity.setResult(activity.inputBuffer);
    }
}
