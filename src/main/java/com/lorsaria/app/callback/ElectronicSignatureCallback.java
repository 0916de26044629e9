/*
 * Handles a transaction reply that leads to the signature screen, after first closing the shared
 * loading dialog. On "0000" it copies the transaction fields into a Bundle and starts
 * ElectronicSignaturesActivity from QposManager.activity. Codes A0, 99 and 01 ask the user to
 * download the work key again, in a MessageDialog answered by ElectronicSignatureConfirmCallback.
 * Any other code shows return_msg, and an empty reply shows the network tip.
 */
package com.lorsaria.app.callback;

import android.content.Intent;
import android.os.Bundle;

import com.lorsaria.app.activity.ElectronicSignaturesActivity;
import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class ElectronicSignatureCallback implements ResultHandler {

    final QposManager activity;

    ElectronicSignatureCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(map.toString());
        // Closing the loading dialog is wrapped so that any exception there does not stop the
        // reply from being handled.
        try {
            if (DialogHolder.loadDialog != null && DialogHolder.loadDialog.isShowing()) {
                DialogHolder.loadDialog.cancel();
            }
        } catch (Exception e) {
        }
        if (map != null && map.size() > 0) {
            String returnCode = map.get("return_code").toString();
            if (returnCode.equals("0000")) {
                Intent intent = new Intent(QposManager.activity, ElectronicSignaturesActivity.class);
                Bundle bundle = new Bundle();
                // Each field is read with toString, so every key listed here must be present in a
                // "0000" reply.
                bundle.putString("card_no", map.get("card_no").toString());
                bundle.putString("trans_code", map.get("trans_code").toString());
                // The amount arrives in cents and is passed on in yuan by FormatUtils.centsToYuan,
                // so 1050 cents stands for 10.50 yuan.
                bundle.putString("trans_amount", FormatUtils.centsToYuan(map.get("trans_amount").toString()));
                bundle.putString("mpos_trans_no", map.get("mpos_trans_no").toString());
                bundle.putString("card_local_date", map.get("card_local_date").toString());
                bundle.putString("card_local_time", map.get("card_local_time").toString());
                bundle.putString("sys_no", map.get("sys_no").toString());
                bundle.putString("auth_code", map.get("auth_code").toString());
                bundle.putString("response_no", map.get("response_no").toString());
                bundle.putString("card_issuers_no", map.get("card_issuers_no").toString());
                bundle.putString("acquiring_institution_no", map.get("acquiring_institution_no").toString());
                bundle.putString("order_no", map.get("order_no").toString());
                bundle.putString("trans_date", map.get("trans_date").toString());
                bundle.putString("trans_time", map.get("trans_time").toString());
                // The merchant and user fields come from the logged-in user singleton, not from
                // the reply.
                bundle.putString("merchant_union_id", activity.userSingleton.getMerchantID());
                bundle.putString("merchant_name", activity.userSingleton.getMerchantName());
                bundle.putString("user_id", activity.userSingleton.getUserID());
                bundle.putString("mpos_name", map.get("mpos_name").toString());
                bundle.putString("settle_date", map.get("settle_date").toString());
                // tans_type is set to the fixed value "1" on this path.
                bundle.putString("tans_type", "1");
                intent.putExtras(bundle);
                QposManager.activity.startActivity(intent);
            } else if (returnCode.equals("A0") || returnCode.equals("99") || returnCode.equals("01") || returnCode.equals("01")) {
                MessageDialog messagedialog = new MessageDialog(QposManager.context, R.style.MyDialog, false, QposManager.activity.getResources().getString(R.string.download_workKey));
                messagedialog.setCallback(new ElectronicSignatureConfirmCallback(this));
                messagedialog.show();
            } else {
                activity.showDialog(map.get("return_msg").toString());
            }
        } else {
            activity.showDialog(QposManager.activity.getString(R.string.tips_net));
        }
    }

}
