/*
 * Handles the response to SelfApply's submission. An empty map counts as a network failure and
 * shows an error dialog. A return_code of "0000" stores the returned merchant_id and moves on to
 * UploadPhoto, and any other code shows return_msg in a dialog.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class SelfApplyResultCallback implements ResultHandler {

    final SelfApply owner;

    SelfApplyResultCallback(SelfApply apply) {
        this.owner = apply;
    }

    public void onResult(Map result) {
        if(result.size() != 0) {
            if(result.get("return_code").equals("0000")) {
                this.owner.params.put("merchant_id", result.get("merchant_id").toString());
                this.owner.userSingleton.setMerchantID(result.get("merchant_id").toString());
                // The updated params go into userSingleton, and UploadPhoto builds its requests
                // from getParamMap.
                this.owner.userSingleton.setParamMap(this.owner.params);
                this.owner.intent = new Intent(this.owner, UploadPhoto.class);
                this.owner.startActivity(this.owner.intent);
            } else {
                // The dialog is kept on the activity so the cancel listener can close this same
                // instance.
                this.owner.warnDialog = new MessageDialog(this.owner, result.get("return_msg").toString());
                this.owner.warnDialog.setCallback(new SelfApplyCancelListener(this));
                this.owner.warnDialog.show();
            }
        } else {
            this.owner.warnDialog = new MessageDialog(this.owner, this.owner.getResources().getString(R.string.tips_net));
            this.owner.warnDialog.setCallback(new SelfApplyNetErrorListener(this));
            this.owner.warnDialog.show();
        }

    }
}
