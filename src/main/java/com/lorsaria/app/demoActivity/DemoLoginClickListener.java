/*
 * Click listener for the demo login button. It starts DemoUserActivity, keeps the intent in the
 * activity's intent field, and applies the same right-to-left slide used by the other demo
 * screens.
 */
package com.lorsaria.app.demoActivity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.mpos_individual.R;

class DemoLoginClickListener implements View.OnClickListener {

    final DemoLoginActivity activity;

    DemoLoginClickListener(DemoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.intent = new Intent(activity, DemoUserActivity.class);
        activity.startActivity(activity.intent);
        // Called right after startActivity so that the custom animation replaces the default
        // transition for this launch.
        activity.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
}
