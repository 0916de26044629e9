/*
 * Digit key 2 of TestActivity: extends the shared input buffer with "2" and redraws the result
 * line from it.
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyTwoListener implements View.OnClickListener {

    final TestActivity activity;

    KeyTwoListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputBuffer += "2";
        activity.setResult(activity.inputBuffer);
    }
}
