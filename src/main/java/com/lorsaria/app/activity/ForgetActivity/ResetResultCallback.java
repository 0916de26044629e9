/*
 * Handles the server reply to the A105 reset request sent by ResetPassword.submitReset. A map with
 * return_code "0000" shows a success toast and starts LoginActivity with a slide animation,
 * keeping the intent in the activity's intent field. Any other code shows return_msg, and an empty
 * map shows the network tip. The ResetPassword screen itself is not finished here.
 */
package com.lorsaria.app.activity.ForgetActivity;

import android.content.Intent;
import android.widget.Toast;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

/**
 * 重置密码获得服务器回复后的回调
 */
class ResetResultCallback implements ResultHandler {

    final ResetPassword activity;

    ResetResultCallback(ResetPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(map.toString());

        if (map.size() != 0) {
            if (map.get("return_code").equals("0000")) {
                Toast.makeText(activity, "修改密码成功！", Toast.LENGTH_LONG).show();
                activity.intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(activity.intent);
                activity.overridePendingTransition(R.anim.out_to_left,
                        R.anim.in_from_right);
            } else {
                ToastUtils.showToast(map.get("return_msg").toString());
            }
        } else {
            ToastUtils.showToast(activity.getResources().getString(R.string.tips_net));
        }
    }
}
