/*
 * Upload button on the sales slip. Without a signature path it toasts and reopens the pad with
 * tans_type 2 and request code 40; otherwise it puts the signature file into a one-item list for
 * uploadImages.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SlipUploadClickListener implements View.OnClickListener {

    final ElectronicSalesSlip activity;

    SlipUploadClickListener(ElectronicSalesSlip activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null path and an empty path both count as missing.
        if (activity.signPath == null || activity.signPath.equals("")) {
            Toast.makeText(activity, "签名图片为空，上传失败，请重新签名", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(activity, ElectronicSignaturesActivity.class);
            intent.putExtra("tans_type", 2);
            activity.startActivityForResult(intent, 40);
        } else {
            ArrayList<File> files = new ArrayList<>();
            File file = new File(activity.signPath);
            files.add(file);
            activity.uploadImages(files);
            // The long toast appears after uploadImages returns and asks the user to wait.
            Toast.makeText(activity, "上传可能需要一些时间，请耐心等候。", Toast.LENGTH_LONG).show();
        }
    }

}
