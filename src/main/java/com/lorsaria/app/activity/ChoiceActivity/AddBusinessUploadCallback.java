/*
 * Handles the upload reply for AddBusiness. On success it adds the upload path and two more keys
 * to the activity's paramMap and sends the next request, whose reply goes to dialogCallback.
 * Otherwise it shows a toast.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class AddBusinessUploadCallback
        implements ResultHandler {
    final AddBusiness addBusiness;

    AddBusinessUploadCallback(AddBusiness addBusiness) {
        this.addBusiness = addBusiness;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(map.toString());
        // An empty map is taken as no network reply and shows tips_net. A non-empty map is read
        // for return_code: "0000" means success, and any other value shows return_msg.
        if (map.size() != 0) {
            if (map.get("return_code").equals("0000")) {
                String uploadPath = map.get("upload_path").toString();
                // paramMap is the activity's shared map, so these puts overwrite any earlier
                // values under the same keys.
                this.addBusiness.paramMap.put("req_code", "B103");
                this.addBusiness.paramMap.put("idcard_no_path", uploadPath);
                this.addBusiness.paramMap.put("user_type", this.addBusiness.userSingleton.getAccountType());
                new RequestTask(this.addBusiness, "http://mobile.example:8844/mobi", this.addBusiness.paramMap, this.addBusiness.dialogCallback).execute();
            } else {
                ToastUtils.showToast(map.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast(this.addBusiness.getResources().getString(R.string.tips_net));
        }
    }
}
