/*
 * Handles the registration reply for SigninActivity. On a "0000" return_code it stores the new
 * user's id, token, phone and device id in the user singleton, parses fee_list, records the fee
 * discount as T0, builds the parameter map and then asks for fee parameters. Other codes toast the
 * server's message, and an empty reply asks the user to check the network.
 */
package com.lorsaria.app.activity;

import com.alibaba.fastjson.JSON;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

class SigninResponseHandler implements ResultHandler {

    final SigninActivity activity;

    SigninResponseHandler(SigninActivity activity) {
        this.activity = activity;
    }

    /** After the request has been processed, execute the following */
    @Override
    public void onResult(Map resultMap) {

        if (resultMap.size() != 0) {
            // 判断是否返回正常
            if (resultMap.get("return_code").equals("0000")) {

                activity.userSingleton.setUserID(resultMap.get("user_id").toString());
                activity.userSingleton.setPhoneNo(activity.mobileNo);
                activity.userSingleton.setS_token(resultMap.get("s_token").toString());
                activity.userSingleton.setIMEI(activity.getDeviceImei(activity.getBaseContext()));
                activity.feeList = JSON.parseArray(resultMap.get("fee_list").toString());
                activity.userSingleton.setT0(activity.getFeeDiscount());
                // The map starts from the reply's user_id and s_token plus the phone and check
                // code that the submit listener copied into the activity.
                Map map = new HashMap<>();
                map.put("user_id", resultMap.get("user_id").toString());
                map.put("s_token", resultMap.get("s_token").toString());
                map.put("mobile_no", activity.mobileNo);
                map.put("verify_code", activity.verifyCode);
                map.put("device_uuid", activity.getDeviceImei(activity.getBaseContext()));
                activity.userSingleton.setParamMap(map);

                // The password fields go into the same map object after it is handed to
                // setParamMap, each passed through PasswordEncoder.encode first.
                map.put("password", PasswordEncoder.encode(activity.password));
                map.put("re_password", PasswordEncoder.encode(activity.rePassword));
                activity.queryFeeParams();
            } else {
                ToastUtils.showToast(resultMap.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast("请检查网络连接");
        }
    }
}
