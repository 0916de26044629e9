/*
 * Click listener for Btn1 in DemoTryActivity1. It switches to the second layout, which wires Btn2
 * on the first switch.
 */
package com.lorsaria.app.demoActivity;

import android.view.View;

class TryShowSecondViewListener implements View.OnClickListener {

    final DemoTryActivity1 activity;

    TryShowSecondViewListener(DemoTryActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSecondView();
    }
}
