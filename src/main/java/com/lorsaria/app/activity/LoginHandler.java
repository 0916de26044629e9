/*
 * Main-thread handler for the login launch screen, fed by LoginCountdownRunnable. A what-2 message
 * writes the countdown text. A what-1 message swaps the launch image and countdown for the login
 * form.
 */
package com.lorsaria.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorsaria.mpos_individual.R;

class LoginHandler extends Handler {
    final LoginActivity loginActivity;

    LoginHandler(LoginActivity loginActivity) {
        super();
        this.loginActivity = loginActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1 : {
                // The visibility check makes sure initViews runs only once, even if
                // LoginResponseCallback has already shown the form.
                if (loginActivity.loginStub.getVisibility() == View.GONE) {
                    loginActivity.loginStub.setVisibility(View.VISIBLE);
                    loginActivity.initViews();
                    loginActivity.launchImage.setVisibility(View.GONE);
                    loginActivity.countDown.setVisibility(View.GONE);
                }

                break;
            }
            case 2 : {
                // For example, obj "3 " becomes "3 " + the seconds string + the suffix. Case 2 is
                // the last case, so it needs no break.
                String content = (String) msg.obj + loginActivity.getString(R.string.seconds) + "后进入登录页面";
                loginActivity.countDown.setText(content);
            }
        }
    }
}
