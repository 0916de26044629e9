/*
 * Answers ListRequestTask's dialog for return_code 0068 or 0006: on a true result it finishes
 * every tracked activity and opens the login screen from the task's context; false does nothing.
 */
package com.lorsaria.common.request;

import android.content.Intent;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.callback.BooleanCallback;

class ExpiredLoginListener implements BooleanCallback {
    final ListRequestTask task;

    ExpiredLoginListener(ListRequestTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            ActivityStack.finishAll();
            Intent intent = new Intent(task.context,
                    LoginActivity.class);
            task.context.startActivity(intent);
        }
    }
}
