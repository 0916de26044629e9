/*
 * Answers RequestTask's dialog for return_code 0068 or 0006: on a true result it finishes every
 * tracked activity, tries to drop the POS Bluetooth link and opens the login screen.
 */
package com.lorsaria.common.request;

import android.content.Intent;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.callback.BooleanCallback;

class SilentLogoutListener implements BooleanCallback {
    final RequestTask task;

    SilentLogoutListener(RequestTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            ActivityStack.finishAll();
            Intent intent = new Intent(task.context,
                    LoginActivity.class);
            // Any failure here, including a null pos, is ignored, so the login screen still opens.
            try {
                task.pos.disconnectBT();
            }catch (Exception e){

            }
            task.context.startActivity(intent);
        }
    }
}
