/*
 * Opens the signature pad from the backup screen with tans_type 2 and request code 40. The pad
 * then returns its saved path as an activity result instead of opening a new slip.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;

class BackupSignClickListener implements View.OnClickListener {

    final ElectronicSalesSlipBackup activity;

    BackupSignClickListener(ElectronicSalesSlipBackup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //跳转到签名
        Intent intent = new Intent(activity, ElectronicSignaturesActivity.class);
        intent.putExtra("tans_type", 2);
        activity.startActivityForResult(intent, 40);
    }

}
