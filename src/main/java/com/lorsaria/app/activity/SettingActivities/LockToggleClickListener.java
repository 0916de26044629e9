/*
 * Click handler for the lock switch in Settings. Turning it off opens a password dialog whose
 * LockCloseConfirmListener clears the lock.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;
import android.widget.Switch;

import com.lorsaria.app.view.PasswordDialog;
import com.lorsaria.mpos_individual.R;

class LockToggleClickListener implements View.OnClickListener {
    final Settings owner;
    private final Switch toggle;

    LockToggleClickListener(Settings owner, Switch toggle) {
        this.owner = owner;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View k) {
        // The switch has already flipped when the click arrives, so unchecked means it was just
        // turned off. Turning it on does nothing here.
        if (!toggle.isChecked()) {
            // 关闭密码
            PasswordDialog passwordDialog = new PasswordDialog(owner, R.style.MyDialog);
            passwordDialog.show();
            passwordDialog.setCallback(new LockCloseConfirmListener(this));
        }
    }
}
