/*
 * Dialog callback for the About screen. A true result builds a VIEW intent for a fixed web address
 * and starts it from the owning activity. A false result does nothing.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.net.Uri;

import com.lorsaria.common.callback.BooleanCallback;

class AboutLinkListener implements BooleanCallback {
    private final About owner;

    AboutLinkListener(About owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        if (cancel) {
            Uri uri = Uri.parse("http://pre.im/507d");
            Intent webIntent = new Intent("android.intent.action.VIEW", uri);
            owner.startActivity(webIntent);
        }
    }
}
