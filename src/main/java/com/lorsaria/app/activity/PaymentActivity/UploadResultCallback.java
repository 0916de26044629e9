/*
 * Handles the reply to an upload. On return_code "0000" it adds request code B103, the returned
 * upload_path as idcard_no_path, and the user's account type to the activity's paramMap. It then
 * sends that map with resultCallback, so SubmitResultCallback handles the next reply. Other codes
 * show return_msg, and an empty reply shows the network tip.
 */
package com.lorsaria.app.activity.PaymentActivity;

import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class UploadResultCallback implements ResultHandler {

    final PaymentInfoActivity activity;

    UploadResultCallback(PaymentInfoActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onResult(Map map) {

        LogUtils.logInfo(map.toString());

        if (map.size() != 0) {
            Object responseCode = map.get("return_code");
            if (responseCode.equals("0000")) {
                String uploadpath = map.get("upload_path").toString();
                activity.paramMap.put("req_code", "B103");
                activity.paramMap.put("idcard_no_path", uploadpath);
                activity.paramMap.put("user_type", activity.user.getAccountType());
                // The follow-up request sends the whole paramMap, so any keys already in it go out
                // along with the three set above.
                RequestTask requestTask = new RequestTask(activity, "http://pay-server.example:8844/mobi", activity.paramMap, activity.resultCallback);
                requestTask.execute();
            } else {
                String message = map.get("return_msg").toString();
                ToastUtils.showToast(message);
            }
        } else {
            ToastUtils.showToast(activity.getResources().getString(R.string.tips_net));
        }
    }
}
