/*
 * Handles the C106 work key reply. "0000" passes terminal_key to QposManager.updateWorkKey, a
 * failure code shows return_msg in a MessageDialog, and an empty reply shows the network tip. Each
 * dialog is built inside a try block, and if building or showing it throws, the message appears as
 * a toast instead.
 */
package com.lorsaria.app.callback;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Same flow as WorkKeyCallback, but it survives dialog failures and never calls dismissDialog.
 */
class WorkKeySafeCallback implements ResultHandler {

    final QposManager activity;

    WorkKeySafeCallback(QposManager activity) {
        this.activity = activity;
    }


    @Override
    public void onResult(Map map) {
        // Logging goes through withoutKey, which copies the reply and removes terminal_key before
        // it is printed.
        LogUtils.logInfo("C106\u4E0B\u9001:" + withoutKey(map));
        MessageDialog messagedialog;
        if (map != null && map.size() > 0) {
            String returnCode = map.get("return_code").toString();
            if (returnCode == null) {
                returnCode = "";
            }
            if (returnCode.equals("0000")) {
                activity.updateWorkKey(map.get("terminal_key").toString());
            } else {
                try {
                    messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, map.get("return_msg").toString());
                    messagedialog.setCallback(new WorkKeySafeDismissCallback(this));
                    messagedialog.show();
                } catch (Exception e1) {
                    // The toast repeats the same return_msg that the dialog would have shown.
                    ToastUtils.showToast(map.get("return_msg").toString());
                }
            }
        } else {
            try {
                messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, QposManager.activity.getString(R.string.tips_net));
                messagedialog.show();
            } catch (Exception e) {
                // With no reply to draw on, the fallback toast uses a fixed message string.
                ToastUtils.showToast("\u7CFB\u7EDF\u7E41\u5FD9\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5");
            }
        }
    }

    private static String withoutKey(Map map) {
        Map copy = new LinkedHashMap(map);
        copy.remove("terminal_key");
        return copy.toString();
    }

}
