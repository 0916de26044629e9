package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.common.utils.ToastUtils;

class SaveSignatureClickListener implements View.OnClickListener {

    final ElectronicSignaturesActivity activity;

    SaveSignatureClickListener(ElectronicSignaturesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // finished is set by any touch on the pad, so even a single tap counts as signed.
        if (activity.finished) {
            activity.signatureBitmap = activity.signatureView.getBitmap();
            activity.savedPath = activity.saveSignatureToFile();
            // tans_type must be in the bundle; 2 returns the path to the caller, and anything else
            // opens a new slip.
            String tans_type = activity.extras.get("tans_type").toString() == null ? "" : activity.extras
                    .get("tans_type").toString();
            if (tans_type.equals("2")) {
                Intent intent = new Intent();
                intent.putExtra("signPath", activity.savedPath);
                // Result code 40 answers the request code 40 used by the slip screens.
                activity.setResult(40, intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity,
                        ElectronicSalesSlip.class);
                activity.extras.putString("signPath", activity.savedPath);
                activity.extras.putString("trans_type", "1");
                intent.putExtras(activity.extras);
                activity.startActivity(intent);
                // signatureBitmap is the pad's own bitmap, so it is recycled only on this path, just
                // before the screen finishes.
                activity.signatureBitmap.recycle();
                activity.finish();
            }
        } else {
            ToastUtils.showToast("请完成签名");
        }
    }

}
