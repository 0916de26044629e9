/*
 * Handles the reply to EditDevice's rename submit. It first closes the shared loading dialog, then
 * branches on the reply. An empty map shows the network tip. A return_code of "0000" toasts
 * return_msg and sends a D103 request with the member phone number, answered by the activity's
 * renameListener. Any other code shows return_msg in a MessageDialog, or falls back to a toast if
 * building the dialog throws.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.res.Resources;

import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class RenameResponseHandler implements ResultHandler {
    RenameResponseHandler(EditDevice activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map response) {
        try {
            // Closing the loader is best effort; any exception is ignored so the reply is still
            // processed.
            if (null != DialogHolder.loadDialog && DialogHolder.loadDialog.isShowing()) DialogHolder.loadDialog.cancel();
        } catch (Exception e) {
        }
        if (response.size() != 0) {
            // A non-empty reply must contain return_code and return_msg, since their values are
            // used without null checks.
            if (response.get("return_code").equals("0000")) {
                ToastUtils.showToast(response.get("return_msg").toString());
                // The D103 keys are added to the activity's paramMap, which still holds the keys
                // put there for the earlier D102 request.
                activity.paramMap.put("req_code", "D103");
                activity.paramMap.put("memberNo", activity.userSingleton.getPhoneNo());
                LogUtils.logError("D103上送:" + activity.paramMap.toString());
                try {
                    new RequestTask(activity, "http://mpos.example:8844/mobi", activity.paramMap,
                            activity.renameListener).execute();
                } catch (Exception e) {
                    ToastUtils.showToast("Exception");
                }
            } else {
                try {
                    activity.messageDialog = new MessageDialog(activity, response.get("return_msg").toString());
                    activity.messageDialog.setCallback(new ErrorDialogCloseListener(this));
                    activity.messageDialog.show();
                } catch (Exception ignored) {
                    ToastUtils.showToast(response.get("return_msg").toString());
                }
                LogUtils.logInfo(response.get("return_msg").toString() + ":" + response.toString());
            }
        } else {
            try {
                activity.messageDialog = new MessageDialog(activity, activity.getResources().getString(R.string.tips_net));
                activity.messageDialog.setCallback(new NetworkErrorDialogCloseListener(this));
                activity.messageDialog.show();
            } catch (Resources.NotFoundException neb) {
                ToastUtils.showToast("系统繁忙，请稍后再试");
            }
        }
    }

    final EditDevice activity;
}
