/*
 * Upload button on the backup screen. Without a signature path it toasts and reopens the pad with
 * tans_type 2 and request code 40 to get one; otherwise it wraps the signature file in a one-item
 * list for uploadImages.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class BackupUploadClickListener implements View.OnClickListener {

    final ElectronicSalesSlipBackup activity;

    BackupUploadClickListener(ElectronicSalesSlipBackup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null path and an empty path both count as missing, for example before the pad has
        // returned a result.
        if (activity.signPath == null || activity.signPath.equals("")) {
            Toast.makeText(activity, "签名图片为空，上传失败，请重新签名",
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity,
                    ElectronicSignaturesActivity.class);
            intent.putExtra("tans_type", 2);
            activity.startActivityForResult(intent, 40);
        } else {
            ArrayList<File> files = new ArrayList<File>();
            File file = new File(activity.signPath);
            files.add(file);
            activity.uploadImages(files);
        }
    }
}
