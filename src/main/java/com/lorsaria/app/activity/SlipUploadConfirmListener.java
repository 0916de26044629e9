/*
 * Confirmation callback for the sales slip. A true result opens DemoUserActivity with
 * confirm_upload set to "1" and finishes the slip, while a false result does nothing.
 */
package com.lorsaria.app.activity;

import android.content.Intent;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.common.callback.BooleanCallback;

class SlipUploadConfirmListener implements BooleanCallback {

    final ElectronicSalesSlip activity;

    SlipUploadConfirmListener(ElectronicSalesSlip activity) {
        this.activity = activity;
    }


    @Override
    public void onResult(boolean confirm) {
        if (confirm) {
            Intent intent = new Intent(activity, DemoUserActivity.class);
            intent.putExtra("confirm_upload", "1");
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
