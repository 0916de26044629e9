package com.lorsaria.app.callback;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles the work key reply. dismissDialog runs on every path, after either the key update or the
 * error dialog.
 */
class WorkKeyCallback implements ResultHandler {

    final QposManager activity;

	WorkKeyCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        MessageDialog messagedialog;
        // The logged copy leaves out "terminal_key".
        LogUtils.logInfo("C106\u4E0B\u9001:" + withoutKey(map));
        if (map != null && map.size() > 0) {
            String returnCode = map.get("return_code").toString();
            if (returnCode == null) {
                returnCode = "";
            }
            if (returnCode.equals("0000")) {
                // On success, the value stored under "terminal_key" is the one passed to
                // updateWorkKey.
                activity.updateWorkKey(map.get("terminal_key").toString());
            } else {
                messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, map.get("return_msg").toString());
                messagedialog.setCallback(new WorkKeyDismissCallback(this));
                messagedialog.show();
            }
        } else {
            activity.showDialog(QposManager.activity.getString(R.string.tips_net));
        }
        // Runs whatever the outcome, so the operation dialog is closed even when the update failed.
        activity.dismissDialog();
    }

    private static String withoutKey(Map map) {
        Map copy = new LinkedHashMap(map);
        copy.remove("terminal_key");
        return copy.toString();
    }

}
