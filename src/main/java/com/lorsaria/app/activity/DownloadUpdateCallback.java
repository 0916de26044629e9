/*
 * Callback for the update dialog that is shown when login returns "0111". On a true result it
 * opens the download page in whatever app handles a VIEW intent for that address, started from the
 * login activity.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.net.Uri;

import com.lorsaria.common.callback.BooleanCallback;

class DownloadUpdateCallback implements BooleanCallback {
    final LoginResponseCallback callback;

    DownloadUpdateCallback(LoginResponseCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            Uri uri = Uri.parse("http://pre.im/507d");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            this.callback.activity.startActivity(intent);
        }
    }
}
