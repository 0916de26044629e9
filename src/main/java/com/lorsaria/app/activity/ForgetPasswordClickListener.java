/*
 * Click handler on the login screen that opens the forgotten-password screen. It stores the intent
 * in the activity's shared intent field.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.ForgetActivity.ForgetPassword;
import com.lorsaria.mpos_individual.R;

class ForgetPasswordClickListener implements View.OnClickListener {
    final LoginActivity activity;

    ForgetPasswordClickListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.intent = new Intent(activity, ForgetPassword.class);
        activity.startActivity(activity.intent);
        // overridePendingTransition is called right after startActivity, so the
        // slide-in-from-right animation applies to this transition.
        activity.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }
}
