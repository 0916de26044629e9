/*
 * Digit key 4 of TestActivity: appends "4" to the shared input buffer and redraws the result line
 * from the whole buffer.
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyFourListener implements View.OnClickListener {

    final TestActivity activity;

    KeyFourListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputBuffer += "4";
        activity.setResult(activity.inputBuffer);
    }
}
