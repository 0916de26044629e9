/*
 * Lets a tap on another view flip SigninActivity's agreement checkbox, inverting its current
 * checked state each time.
 */
package com.lorsaria.app.activity;

import android.view.View;

class CheckboxToggleListener implements View.OnClickListener {

    final SigninActivity activity;

    CheckboxToggleListener(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.agreeCheck.setChecked(!activity.agreeCheck.isChecked());
    }
}
