/*
 * Handles a reply whose success needs no further step: return code "0000" does nothing. Any other
 * code, or an empty reply, shows the network tip in a MessageDialog.
 */
package com.lorsaria.app.callback;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class NetErrorCallback implements ResultHandler {

    final QposManager activity;

    NetErrorCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(map.toString());
        if (map != null && map.size() > 0) {
            String returnCode = map.get("return_code").toString();
            // A failure code gets NetErrorDismissCallback, which ignores the answer, so this
            // dialog only informs the user.
            if (!returnCode.equals("0000")) {
                MessageDialog messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, QposManager.activity.getString(R.string.tips_net));
                messagedialog.setCallback(new NetErrorDismissCallback(this));
                messagedialog.show();
            }
        } else {
            // An empty reply is treated as a network failure, and unlike a failure code it offers
            // a retry.
            MessageDialog messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, QposManager.activity.getString(R.string.tips_net));
            // Confirming this dialog sends the request again (queryUserInfo).
            messagedialog.setCallback(new NetErrorRetryCallback(this));
            messagedialog.show();
        }
    }

}
