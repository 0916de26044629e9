/*
 * Handles the response to the backup screen's signature upload. On success the server's
 * upload_path goes to submitTransaction, any other return_code toasts return_msg, and an empty map
 * toasts the network tip.
 */
package com.lorsaria.app.activity;

import android.widget.Toast;

import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class BackupUploadCallback implements ResultHandler {

    final ElectronicSalesSlipBackup activity;

    BackupUploadCallback(ElectronicSalesSlipBackup activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(map.toString());
        if (map.size() > 0) {
            // Only 0000 counts as success; the returned upload_path is then passed to
            // submitTransaction.
            if (map.get("return_code").equals("0000")) {
                // 上传更新签名图片的地址
                String upload_path = map.get("upload_path").toString();
                activity.submitTransaction(upload_path);
            } else {
                Toast.makeText(activity, map.get("return_msg").toString(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // An empty response is treated as a network failure rather than a server rejection.
            Toast.makeText(activity, activity.getResources().getString(R.string.tips_net),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
