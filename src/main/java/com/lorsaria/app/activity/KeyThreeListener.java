/*
 * Digit key 3 of TestActivity: appends "3" to the shared input buffer, then shows the full buffer
 * through setResult.
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyThreeListener implements View.OnClickListener {

    final TestActivity activity;

    KeyThreeListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputBuffer += "3";
        activity.setResult(activity.inputBuffer);
    }
}
