/*
 * Handles the C105 terminal key reply. "0000" passes terminal_key to QposManager.updateWorkKey, a
 * failure code shows return_msg in a MessageDialog, and an empty reply shows the network tip in
 * the same way.
 */
package com.lorsaria.app.callback;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Same flow as TerminalKeyCallback, but failures are shown in a MessageDialog instead of through
 * showDialog.
 */
class TerminalKeyDialogCallback implements ResultHandler {

    final QposManager activity;

    TerminalKeyDialogCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        // The reply is logged through withoutKey, which removes terminal_key first, so the key
        // itself stays out of the log.
        LogUtils.logInfo("C105\u4E0B\u9001:" + withoutKey(map));
        if (map != null && map.size() > 0) {
            String returnCode = map.get("return_code").toString();
            if (returnCode.equals("0000")) {
                String terminalKey = map.get("terminal_key").toString();
                activity.updateWorkKey(terminalKey);
            } else {
                // No setCallback call is made on this dialog, so its answer leads to no further
                // action from this class.
                MessageDialog messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, map.get("return_msg").toString());
                messagedialog.show();
            }
        } else {
            MessageDialog messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, QposManager.activity.getString(R.string.tips_net));
            messagedialog.show();
        }
    }

    private static String withoutKey(Map map) {
        Map copy = new LinkedHashMap(map);
        copy.remove("terminal_key");
        return copy.toString();
    }

}
