/*
 * Answers RequestTask's dialog for return_code 0079: on a true result it finishes every tracked
 * activity, then opens the login screen with the isForceUnlogin extra set to true.
 */
package com.lorsaria.common.request;

import android.content.Intent;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.callback.BooleanCallback;

class ForceLogoutListener implements BooleanCallback {
    final RequestTask task;

    ForceLogoutListener(RequestTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            ActivityStack.finishAll();
            Intent intent = new Intent(task.context,
                    LoginActivity.class);
            intent.putExtra("isForceUnlogin", true);
            // Disconnects the POS device's Bluetooth link only when the task obtained a QPOS
            // service.
            if(task.pos != null) {
                task.pos.disconnectBT();
            }

            task.context.startActivity(intent);
        }
    }
}
