/*
 * Confirm-button handler that encodes the typed password and compares it with the value stored
 * under "PASSWORD" in the dialog's preferences. A match reports true and closes the dialog. A
 * mismatch clears the field and shows a red "密码错误" hint, leaving the dialog open for another
 * attempt.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.mpos_individual.R;

class PasswordConfirmListener implements View.OnClickListener {

    final PasswordDialog dialog;

    PasswordConfirmListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String password2check = dialog.prefs.getString("PASSWORD", "");
        String password = dialog.passwordInput.getText().toString();
        if (password2check.equals(PasswordEncoder.encode(password))) {
            dialog.callback.onResult(true);
            dialog.cancel();
        } else if (!password2check.equals(PasswordEncoder.encode(password))) {
            dialog.passwordInput.setText("");
            dialog.passwordInput.setHint("密码错误");
            dialog.passwordInput.setHintTextColor(dialog.getContext().getResources()
                    .getColor(R.color.transparent_red));
        }
    }
}
