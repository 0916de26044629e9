/*
 * Handles the K106 unbind response. Code 0000 shows success, sets result 100 and finishes the
 * screen, which CardListActivity takes as its cue to reload; any other code shows the server's
 * return_msg.
 */
package com.lorsaria.app.activity.CardActivity;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.ToastUtils;

import java.util.Map;

class UnbindCardCallback implements ResultHandler {
    final CardDetailActivity activity;

    UnbindCardCallback(CardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        if (map.get("return_code").toString().equals("0000")) {
            ToastUtils.showToast("解除绑定成功");
            activity.setResult(100);
            activity.finish();
        } else {
            ToastUtils.showToast(map.get("return_msg").toString());
        }
    }
}
