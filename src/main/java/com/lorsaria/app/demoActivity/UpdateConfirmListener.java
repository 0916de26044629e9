/*
 * Handles the answer from DemoUserActivity's update dialog. A positive answer starts an
 * ACTION_VIEW intent for a fixed update address; a negative answer does nothing here.
 */
package com.lorsaria.app.demoActivity;

import android.content.Intent;
import android.net.Uri;

import com.lorsaria.common.callback.BooleanCallback;

class UpdateConfirmListener implements BooleanCallback {

    final DemoUserActivity activity;

    UpdateConfirmListener(DemoUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean positive) {
        if (positive) {
            Uri uri = Uri.parse("http://pre.im/507d");
            // ACTION_VIEW with a web URI lets the system choose which installed app opens the
            // page.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }
}
