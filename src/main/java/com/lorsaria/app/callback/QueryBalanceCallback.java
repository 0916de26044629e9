/*
 * Handles the H104 balance query reply, after first closing the shared loading dialog. On "0000"
 * it writes the card number and the balance into the two text views of QueryBalanceActivity. Codes
 * A0, 99 and 01 offer a work key download through QueryBalanceConfirmCallback, other codes show
 * return_msg, and an empty reply shows the network tip.
 */
package com.lorsaria.app.callback;

import com.lorsaria.app.activity.QueryBalanceActivity;
import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class QueryBalanceCallback implements ResultHandler {

    final QposManager activity;

    QueryBalanceCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        // The loading dialog is closed before anything else, and any exception while closing it is
        // swallowed.
        try {
            if (DialogHolder.loadDialog != null && DialogHolder.loadDialog.isShowing()) {
                DialogHolder.loadDialog.cancel();
            }
        } catch (Exception e) {
        }
        LogUtils.logInfo("H104\u4E0B\u9001:" + map.toString());
        if (map != null && map.size() > 0) {
            String returnCode = map.get("return_code").toString();
            // The success branch casts QposManager.activity to QueryBalanceActivity, so this
            // callback must only run while that screen is the current activity.
            if (!returnCode.equals("0000")) {
                if (returnCode.equals("A0") || returnCode.equals("99") || returnCode.equals("01") || returnCode.equals("01")) {
                    MessageDialog messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, QposManager.activity.getResources().getString(R.string.download_workKey));
                    messagedialog.setCallback(new QueryBalanceConfirmCallback(this));
                    messagedialog.show();
                } else {
                    activity.showDialog(map.get("return_msg").toString());
                }
            } else {
                ((QueryBalanceActivity) QposManager.activity).getCardNoText().setText(map.get("card_no") == null ? "\u94F6\u884C\u5361\u5361\u53F7\uFF1A\u6682\u65F6\u65E0\u6CD5\u67E5\u8BE2" : "\u94F6\u884C\u5361\u5361\u53F7\uFF1A"
                        + map.get("card_no").toString());
                ((QueryBalanceActivity) QposManager.activity).getBalanceText().setText(map.get("balance") == null ? "\u6682\u65F6\u65E0\u6CD5\u67E5\u8BE2" : "\u00a5" + map.get("balance").toString());
            }
        } else {
            activity.showDialog(QposManager.activity.getString(R.string.tips_net));
        }
    }

}
