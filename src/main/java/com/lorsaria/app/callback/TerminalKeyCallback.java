/*
 * Receives the terminal key reply and hands a successful key to QposManager.updateWorkKey, while
 * logging the reply without the key.
 */
package com.lorsaria.app.callback;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles the terminal key reply: "0000" passes the key to updateWorkKey, and any other code
 * shows the server message.
 */
class TerminalKeyCallback implements ResultHandler {

    final QposManager activity;

    TerminalKeyCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(withoutKey(map));
        if (map != null && map.size() > 0) {
            String returnCode = map.get("return_code").toString();
            if (returnCode.equals("0000")) {
                String terminalKey = map.get("terminal_key").toString();
                activity.updateWorkKey(terminalKey);
            } else {
                activity.showDialog(map.get("return_msg").toString());
            }
        } else {
            activity.showDialog(QposManager.activity.getString(R.string.tips_net));
        }
    }

    /**
     * Copies the reply into a LinkedHashMap, removes terminal_key and renders the rest, so the key
     * value never reaches the log and the caller's map keeps it. For {return_code=0000,
     * terminal_key=K} it returns {return_code=0000}.
     */
    private static String withoutKey(Map map) {
        Map copy = new LinkedHashMap(map);
        copy.remove("terminal_key");
        return copy.toString();
    }

}
