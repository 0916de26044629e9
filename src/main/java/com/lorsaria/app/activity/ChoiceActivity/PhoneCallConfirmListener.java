/*
 * Confirmation callback for BuyApply's call dialog. On true it places a call straight to
 * phoneNumber with ACTION_CALL, which needs the CALL_PHONE permission; on false it does nothing.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;
import android.net.Uri;

import com.lorsaria.common.callback.BooleanCallback;

class PhoneCallConfirmListener implements BooleanCallback {

    final BuyApply owner;

    PhoneCallConfirmListener(BuyApply apply) {
        this.owner = apply;
    }

    public void onResult(boolean confirmed) {
        if (confirmed) {
            Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + this.owner.phoneNumber));
            this.owner.startActivity(callIntent);
        }
    }
}
