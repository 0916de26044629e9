/*
 * Confirm callback for a dialog raised by UnbindClickListener: on yes it fills the activity's
 * shared paramMap with request code G104 and the merchant id, token and device id from the user
 * singleton, sends it with RequestTask, and closes the dialog.
 */
package com.lorsaria.app.activity;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.common.request.RequestTask;

class SyncConfirmListener implements BooleanCallback {

    final UnbindClickListener owner;
    final MessageDialog dialog;

    SyncConfirmListener(UnbindClickListener owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onResult(boolean bool) {
        if (bool) {
            owner.activity.paramMap.put("req_code", "G104");
            owner.activity.paramMap.put("merchant_id", owner.activity.userSingleton.getMerchantID());
            owner.activity.paramMap.put("s_token", owner.activity.userSingleton.getS_token());
            owner.activity.paramMap.put("device_uuid", owner.activity.userSingleton.getIMEI());
            new RequestTask(owner.activity,
                    "http://api.example:8844/mobi", owner.activity.paramMap,
                    owner.activity.resultListener).execute();
            // On a no answer the dialog stays open; it is cancelled only after execute has been
            // called.
            dialog.cancel();
        }
    }
}
