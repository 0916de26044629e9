/*
 * Dialog button handler for the backup slip screen. It ignores which button index was pressed and
 * always opens DemoUserActivity with confirm_upload "1".
 */
package com.lorsaria.app.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorsaria.app.demoActivity.DemoUserActivity;

class BackupDialogClickListener implements DialogInterface.OnClickListener {

    final ElectronicSalesSlipBackup activity;

    BackupDialogClickListener(ElectronicSalesSlipBackup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, DemoUserActivity.class);
        intent.putExtra("confirm_upload", "1");
        activity.startActivity(intent);
        // Finishing right after startActivity removes the backup screen from the back stack.
        activity.finish();
    }

}
