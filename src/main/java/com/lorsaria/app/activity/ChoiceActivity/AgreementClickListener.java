/*
 * Click handler on the SelfApply screen. It opens WebViewActivity with the title "注册协议" and shows
 * the agreement.txt file bundled in the app's assets.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.app.activity.WebViewActivity;

class AgreementClickListener implements View.OnClickListener {
        final SelfApply activity;

        AgreementClickListener(SelfApply selfApply) {
            activity = selfApply;
        }

        @Override
        public void onClick(View view) {
            WebViewActivity.start(activity,"注册协议","file:///android_asset/agreement.txt");
        }
    }
