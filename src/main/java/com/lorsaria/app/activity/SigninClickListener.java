/*
 * Click handler on the login screen that opens SigninActivity through the activity's shared intent
 * field. It plays the same right-to-left slide used for the forgotten-password screen.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.mpos_individual.R;

class SigninClickListener implements View.OnClickListener {
    final LoginActivity activity;

    SigninClickListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.intent = new Intent(activity, SigninActivity.class);
        activity.startActivity(activity.intent);
        activity.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }
}
