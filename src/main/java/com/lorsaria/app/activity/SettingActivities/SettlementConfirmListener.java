/*
 * Confirm callback for changing the settlement cycle. On true it maps the current cycle to a
 * t0_flag and fills a G101 request with the user's id, phone and merchant number. It runs the
 * request as a RequestTask whose result goes to owner.callback.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.common.request.RequestTask;

class SettlementConfirmListener implements BooleanCallback {
    private final SettlementDialogClickListener owner;

    SettlementConfirmListener(SettlementDialogClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        if (cancel) {
            // The current cycle decides the new flag: a shown T+1 gives 1, and anything else, such
            // as T+0, gives 0. SettlementResultCallback reads this same addressTextValue to update
            // the label.
            if (owner.owner.settlementType.equals("T+1")) {
                owner.owner.addressTextValue = "1";
            } else {
                owner.owner.addressTextValue = "0";
            }
            owner.owner.requestParams.put("req_code", "G101");
            owner.owner.requestParams.put("user_id", owner.owner.userSingleton.getUserID());
            owner.owner.requestParams.put("manager_mobile_no", owner.owner.userSingleton.getPhoneNo());
            owner.owner.requestParams.put("mchtNo", owner.owner.userSingleton.getMerchantID());
            owner.owner.requestParams.put("t0_flag", owner.owner.addressTextValue);
            owner.owner.requestParams.put("operate_type", "1");
            new RequestTask(owner.owner, "http://gateway.example:8844/mobi", owner.owner.requestParams, owner.owner.callback).execute();
        }
    }
}
