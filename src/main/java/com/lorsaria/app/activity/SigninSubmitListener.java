/*
 * Submit button of SigninActivity: once validateInput passes, it copies the phone, check code,
 * password and repeat password into the activity's fields and the phone into the user singleton,
 * then calls register; a failed check sends nothing.
 */
package com.lorsaria.app.activity;

import android.view.View;

class SigninSubmitListener implements View.OnClickListener {

    final SigninActivity activity;

    SigninSubmitListener(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (activity.validateInput()) {

            activity.mobileNo = activity.phoneInput.getText().toString();
            activity.verifyCode = activity.codeInput.getText().toString();
            activity.password = activity.passwordInput.getText().toString();
            activity.rePassword = activity.confirmInput.getText().toString();
            activity.userSingleton.setPhoneNo(activity.mobileNo);
            activity.register();
        }
    }
}
