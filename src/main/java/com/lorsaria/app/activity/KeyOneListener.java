/*
 * Digit key 1 of TestActivity: adds "1" to the end of the shared input buffer and redraws the
 * result line with it.
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyOneListener implements View.OnClickListener {

    final TestActivity activity;

    KeyOneListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputBuffer += "1";
        activity.setResult(activity.inputBuffer);
    }
}
