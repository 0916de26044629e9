/*
 * Handles a reply to a request from SettingActivity: a "0000" return_code clears the whole
 * activity stack and opens LoginActivity, any other code shows the server's return_msg in a
 * dialog, and an empty reply shows the network tip.
 */
package com.lorsaria.app.activity;

import android.content.Intent;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class SettingResponseHandler implements ResultHandler {

    final SettingActivity activity;

    SettingResponseHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map resultMap) {
        LogUtils.logInfo(resultMap.toString());
        if (resultMap.size() != 0) {
            // 判断是否返回正常
            if (resultMap.get("return_code").equals("0000")) {

                ActivityStack.finishAll();
                activity.intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(activity.intent);

            } else {
                // The dialog is kept in the activity's messageDialog field because the callbacks
                // set below close it through that field rather than holding it themselves.
                activity.messageDialog = new MessageDialog(activity, resultMap.get("return_msg").toString());
                activity.messageDialog.setCallback(new SettingErrorDialogListener(this));
                activity.messageDialog.show();
            }
        } else {
            activity.messageDialog = new MessageDialog(activity, activity.getResources().getString(R.string.tips_net));
            activity.messageDialog.setCallback(new SettingNetErrorDialogListener(this));
            activity.messageDialog.show();
        }
    }
}
