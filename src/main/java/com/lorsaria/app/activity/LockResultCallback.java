/*
 * Handles the outcome of the password dialog on the lock screen. On true it shows a success toast,
 * sets the activity's unlockResult to 1 and closes the activity. On false it finishes every
 * activity on the app's stack and reopens the login screen with isForceUnlogin set to true, and
 * only in this branch does it dismiss the dialog itself.
 */
package com.lorsaria.app.activity;

import android.content.Intent;

import com.lorsaria.app.view.PasswordDialog;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.common.utils.ToastUtils;

class LockResultCallback implements BooleanCallback {
    final LockActivity activity;
    final PasswordDialog passwordDialog;

    LockResultCallback(LockActivity activity, PasswordDialog passwordDialog) {
        super();
        this.activity = activity;
        this.passwordDialog = passwordDialog;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            ToastUtils.showToast("操作成功");
            this.activity.unlockResult = 1;
            this.activity.finish();
        } else {
            ActivityStack.finishAll();
            Intent intent = new Intent(this.activity, LoginActivity.class);
            intent.putExtra("isForceUnlogin", true);
            this.activity.startActivity(intent);
            passwordDialog.dismiss();
        }
    }
}
