/*
 * Unlock button of the lock screen. It shows a PasswordDialog and routes its result to
 * LockConfirmCallback, which reaches back into this listener for the activity and preferences.
 */
package com.lorsaria.app.activity;

import android.content.SharedPreferences;
import android.view.View;

import com.lorsaria.app.view.PasswordDialog;
import com.lorsaria.mpos_individual.R;

class LockClickListener implements View.OnClickListener {

    final LockActivity activity;
    final SharedPreferences preferences;

    LockClickListener(LockActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View view) {
        PasswordDialog passwordDialog = new PasswordDialog(activity,
                R.style.MyDialog);
        passwordDialog.show();
        // The callback is attached after show() and keeps a reference to this listener for its
        // fields.
        passwordDialog.setCallback(new LockConfirmCallback(this));
    }

}
