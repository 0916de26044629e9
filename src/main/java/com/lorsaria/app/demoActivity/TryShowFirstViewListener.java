/*
 * Click listener for Btn2 in DemoTryActivity1. It makes the first inflated layout the activity's
 * content view again.
 */
package com.lorsaria.app.demoActivity;

import android.view.View;

class TryShowFirstViewListener implements View.OnClickListener {

    final DemoTryActivity1 activity;

    TryShowFirstViewListener(DemoTryActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFirstView();
    }
}
