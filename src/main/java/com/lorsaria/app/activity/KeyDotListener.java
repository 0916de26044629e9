/*
 * Decimal-point key of TestActivity: a point is appended only if the buffer holds none anywhere,
 * so a second tap, or a tap after an earlier entry already has one, does nothing.
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyDotListener implements View.OnClickListener {

    final TestActivity activity;

    KeyDotListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.inputBuffer.contains(".")) {
            activity.inputBuffer += ".";
            activity.setResult(activity.inputBuffer);
        }
    }

}
