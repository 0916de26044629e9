/*
 * Digit-key handler that appends "7" to the activity's shared inputBuffer and then passes the
 * whole buffer to setResult on every tap.
 */
package com.lorsaria.app.activity;

import android.view.View;

class Append7ClickListener implements View.OnClickListener {

    final TestActivity activity;

    Append7ClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.inputBuffer += "7";
        activity.setResult(activity.inputBuffer);
    }

}
