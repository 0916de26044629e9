/*
 * Handles the reply to an upload on UploadPhoto. On return code 0000 it puts the three returned
 * upload paths into the session's parameter map with request code H101 and sends a follow-up
 * request, whose reply goes to submitCallback. Code 9998 offers a retry, any other code shows the
 * server's return_msg, and an empty map shows the network tip.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class IdCardUploadCallback implements ResultHandler {
        final UploadPhoto activity;

        IdCardUploadCallback(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onResult(Map resMap) {
            LogUtils.logInfo(resMap.toString());
            if (resMap.size() != 0) {
                if (resMap.get("return_code").equals("0000")) {
                    // upload_path must hold at least three comma-separated entries. For example,
                    // "a,b,c" gives idCardUrl_a = a, idCardUrl_b = b and idCardUrl_c = c; fewer
                    // entries throw ArrayIndexOutOfBoundsException.
                    String[] paths = resMap.get("upload_path").toString().split(",");
                    activity.params = activity.userSession.getParamMap();
                    activity.params.put("file", "");
                    activity.params.put("idCardUrl_a", paths[0]);
                    activity.params.put("idCardUrl_b", paths[1]);
                    activity.params.put("idCardUrl_c", paths[2]);
                    activity.params.put("req_code", "H101");
                    new RequestTask(activity, "http://api.mpos.example:8844/mobi", activity.params, activity.submitCallback).execute();
                } else if (resMap.get("return_code").equals("9998")) {
                    String msg = resMap.get("return_msg").toString() + ",是否重试？";
                    // RetryOrFinishCallback then calls submitDeviceInfo on a true result and
                    // finishes the activity otherwise.
                    MessageDialog retryDialog = new MessageDialog(activity, true, msg);
                    retryDialog.setCallback(new RetryOrFinishCallback(this));
                    retryDialog.show();
                } else {
                    activity.dialog = new MessageDialog(activity, resMap.get("return_msg").toString());
                    activity.dialog.setCallback(new IdCardUploadErrorDismissCallback(this));
                    activity.dialog.show();
                }
            } else {
                activity.dialog = new MessageDialog(activity, activity.getResources().getString(R.string.tips_net));
                activity.dialog.setCallback(new IdCardUploadNetErrorDismissCallback(this));
                activity.dialog.show();
            }
        }
    }
