package com.lorsaria.common.request;

import android.content.Intent;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.callback.BooleanCallback;

class LoginRedirectListener implements BooleanCallback {
    final ListRequestTask task;

    LoginRedirectListener(ListRequestTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean result) {
        // Only on confirm: finishes tracked activities and opens LoginActivity with no extras and
        // no Bluetooth disconnect.
        if (result) {
            ActivityStack.finishAll();
            Intent intent = new Intent(task.context,
                    LoginActivity.class);
            task.context.startActivity(intent);
        }
    }
}
