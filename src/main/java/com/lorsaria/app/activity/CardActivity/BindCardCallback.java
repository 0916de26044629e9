/*
 * Handles the bind-card response. Return code 0000 shows success, sets result 100 and closes the
 * screen so CardListActivity reloads; any other code shows the server's return_msg. Both keys must
 * be present, since toString is called on each.
 */
package com.lorsaria.app.activity.CardActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.ToastUtils;

import java.util.Map;

class BindCardCallback implements ResultHandler {
    final AddCardStepOne activity;

    BindCardCallback(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        String return_code = map.get("return_code").toString();
        String return_msg = map.get("return_msg").toString();
        if (return_code.equals("0000")) {
            ToastUtils.showToast("绑定银行卡成功");
            activity.setResult(100);
            activity.finish();
        } else {
            ToastUtils.showToast(return_msg);
        }
    }
}
