/*
 * Login button handler. After the activity's input check passes, it reads the phone number and
 * password and saves the login details to shared preferences. It then asks the activity to send
 * the login request.
 */
package com.lorsaria.app.activity;

import android.content.SharedPreferences;
import android.view.View;

import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.UserParams;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.validateInput()) {
            activity.phoneNo = activity.accountEdit.getText().toString();
            activity.password = activity.passwordEdit.getText()
                    .toString();
            UserParams.setKEY(activity.phoneNo);
            // The global userInfo file records, under USER, which phone number logged in last.
            activity.prefs = activity.getBaseContext().getSharedPreferences(
                    "userInfo", 0);
            activity.prefs.edit().putString("USER", activity.phoneNo).commit();
            LogUtils.logInfo(activity.prefs.getString("USER", ""));
            // A second preferences file, named after the phone number, keeps each account's
            // AUTO_LOGIN, ACCOUNT and PASSWORD apart from other accounts.
            activity.prefs = activity.getBaseContext().getSharedPreferences(
                    activity.phoneNo, 0);
            // A single editor is reused, and commit writes synchronously, so all three values are
            // stored before requestLogin runs. The password is stored only in its PasswordEncoder
            // form.
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putBoolean("AUTO_LOGIN", true).commit();
            editor.putString("ACCOUNT", activity.phoneNo).commit();
            editor.putString("PASSWORD",
                    PasswordEncoder.encode(activity.password)).commit();
            LogUtils.logInfo(activity.prefs.getBoolean("AUTO_LOGIN", false) + "");
            LogUtils.logInfo(activity.prefs.getString("LOCK", ""));
            activity.requestLogin();
        }
    }
}
