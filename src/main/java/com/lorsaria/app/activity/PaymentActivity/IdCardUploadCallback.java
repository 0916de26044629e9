/*
 * Handles the result of an upload request. On return_code "0000" it writes the returned
 * upload_path into the activity's shared paramMap, together with req_code "B103" and the user's
 * account type. It then sends that map as a follow-up request whose result goes to
 * activity.t0Callback. Any other code shows return_msg as a toast, and an empty map shows the
 * network error text.
 */
package com.lorsaria.app.activity.PaymentActivity;

import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class IdCardUploadCallback implements ResultHandler{
    final PaymentInfoActivityBackup activity;

    IdCardUploadCallback(PaymentInfoActivityBackup activity){
        this.activity = activity;
    }

    @Override
    public void onResult(Map resMap) {
        LogUtils.logInfo(resMap.toString());
        if(resMap.size()!=0){
            if (resMap.get("return_code").equals("0000")) {
                String path = resMap.get("upload_path").toString();
                activity.paramMap.put("req_code", "B103");
                activity.paramMap.put("idcard_no_path", path);
                activity.paramMap.put("user_type", activity.user.getAccountType());
                new RequestTask(activity, "http://api.example:8844/mobi", activity.paramMap, activity.t0Callback).execute();
            } else {
                ToastUtils.showToast(resMap.get("return_msg").toString());
            }
        }else{
            ToastUtils.showToast(activity.getResources().getString(R.string.tips_net));
        }
    }

}
