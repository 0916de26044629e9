/*
 * Digit key 9 of TestActivity: appends "9" to the shared input buffer and shows the whole buffer
 * again through setResult.
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyNineListener implements View.OnClickListener {

    final TestActivity activity;

    KeyNineListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputBuffer += "9";
        activity.setResult(activity.inputBuffer);
    }
}
