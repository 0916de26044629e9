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
            owner.settingActivity.paramMap.put("req_code", "G104");
            owner.settingActivity.paramMap.put("merchant_id", owner.settingActivity.userSingleton.getMerchantID());
            owner.settingActivity.paramMap.put("s_token", owner.settingActivity.userSingleton.getS_token());
            owner.settingActivity.paramMap.put("device_uuid", owner.settingActivity.userSingleton.getIMEI());
            new RequestTask(owner.settingActivity,
                    "http://api.example:8844/mobi", owner.settingActivity.paramMap,
                    owner.settingActivity.resultListener).execute();
            dialog.cancel();
        }
    }
}
