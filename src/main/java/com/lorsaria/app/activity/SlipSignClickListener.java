/*
 * Opens the signature pad from the sales slip with tans_type 2 and request code 40. The pad then
 * returns the saved path as a result instead of starting a new slip.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;

class SlipSignClickListener implements View.OnClickListener {

    final ElectronicSalesSlip activity;

    SlipSignClickListener(ElectronicSalesSlip activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //跳转
        Intent intent = new Intent(activity, ElectronicSignaturesActivity.class);
        intent.putExtra("tans_type", 2);
        activity.startActivityForResult(intent, 40);
    }

}
