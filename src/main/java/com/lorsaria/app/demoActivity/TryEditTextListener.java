/*
 * Click listener for CBtn in DemoTryActivity1. It sets the text of the activity's tv1 view to a
 * fixed string.
 */
package com.lorsaria.app.demoActivity;

import android.view.View;

class TryEditTextListener implements View.OnClickListener {

    final DemoTryActivity1 activity;

    TryEditTextListener(DemoTryActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.textView.setText("Edit Text");
    }
}
