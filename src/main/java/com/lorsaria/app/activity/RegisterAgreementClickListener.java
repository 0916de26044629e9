/*
 * Opens the registration agreement (注册协议), a text file bundled in the app's assets, in
 * WebViewActivity on top of the sign-in screen.
 */
package com.lorsaria.app.activity;

import android.view.View;

class RegisterAgreementClickListener implements View.OnClickListener {

    final SigninActivity activity;

    RegisterAgreementClickListener(SigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        WebViewActivity.start(activity, "注册协议", "file:///android_asset/agreement.txt");
    }
}
