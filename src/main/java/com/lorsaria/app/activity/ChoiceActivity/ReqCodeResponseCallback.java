/*
 * Handles a reply on UploadPhoto. On return code 0000 it saves the returned merchant_id in the
 * session and the parameter map, switches req_code to B101 and sends the next request, whose reply
 * goes to submitCallback. Other codes toast the server's return_msg, and an empty map toasts the
 * network tip.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class ReqCodeResponseCallback implements ResultHandler {
        final UploadPhoto activity;

        ReqCodeResponseCallback(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onResult(Map resMap) {
            if (resMap.size() > 0) {
                if (resMap.get("return_code").equals("0000")) {
                    activity.params = activity.userSession.getParamMap();
                    activity.params.put("merchant_id", resMap.get
                            ("merchant_id").toString());
                    activity.userSession.setMerchantID(resMap.get("merchant_id")
                            .toString());
                    activity.params.put("req_code", "B101");
                    // The map is stored back before sending, so the session keeps merchant_id and
                    // B101.
                    activity.userSession.setParamMap(activity.params);
                    new RequestTask(activity, "http://api.mpos.example:8844/mobi", activity.params, activity.submitCallback)
                            .execute();
                } else {
                    ToastUtils.showToast(resMap.get("return_msg").toString());
                }
            } else {
                ToastUtils.showToast(activity.getResources().getString(R
                        .string.tips_net));
            }
        }
    }
