/*
 * Handles the reply to UploadPhoto's upload. Return code 0000 shows the success dialog, any other
 * code shows the server's return_msg in a MessageDialog, and an empty map shows the network tip.
 * Both error dialogs are kept in activity.dialog so their callbacks can cancel them.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class UploadResponseCallback implements ResultHandler {
        final UploadPhoto activity;

        UploadResponseCallback(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onResult(Map resMap) {
            LogUtils.logInfo("resMap=" + resMap);
            // An empty map is treated as a network failure rather than a server answer.
            if (resMap.size() != 0) {
                if (resMap.get("return_code").equals("0000")) {
                    activity.showSuccessDialog();
                } else {
                    activity.dialog = new MessageDialog(activity, resMap.get("return_msg").toString());
                    activity.dialog.setCallback(new ErrorDialogDismissCallback(this));
                    activity.dialog.show();
                }
            } else {
                activity.dialog = new MessageDialog(activity, activity.getResources().getString(R.string.tips_net));
                activity.dialog.setCallback(new NetErrorDismissCallback(this));
                activity.dialog.show();
            }
        }
    }
