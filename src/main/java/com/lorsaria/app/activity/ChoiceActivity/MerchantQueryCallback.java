/*
 * Handles the merchant lookup reply that MobileFocusListener requests. A "0000" return_code stores
 * merchant_id and merchant_name on AddBusiness, shows the name in storeNameView and sets
 * bankExists true. Any other code toasts return_msg. An empty map toasts the network tip. Both
 * failure cases set bankExists false.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class MerchantQueryCallback
        implements ResultHandler {
    final AddBusiness addBusiness;

    MerchantQueryCallback(AddBusiness addBusiness) {
        this.addBusiness = addBusiness;
    }

    @Override
    public void onResult(Map map) {
        if (map.size() != 0) {
            if (map.get("return_code").equals("0000")) {
                this.addBusiness.merchantId = map.get("merchant_id").toString();
                this.addBusiness.userName = map.get("merchant_name").toString();
                this.addBusiness.storeNameView.setText(this.addBusiness.userName);
                this.addBusiness.bankExists = true;
            } else {    //return_code错误，直接给予提示
                ToastUtils.showToast(map.get("return_msg").toString());
                this.addBusiness.bankExists = false;
            }
        } else {
            ToastUtils.showToast(this.addBusiness.getResources().getString(R.string.tips_net));
            this.addBusiness.bankExists = false;
        }
    }
}
