/*
 * Back button of the sales slip, which delegates to onBackPressed so it acts the same as the
 * system back key.
 */
package com.lorsaria.app.activity;

import android.view.View;

class SlipBackClickListener implements View.OnClickListener {

    final ElectronicSalesSlip activity;

    SlipBackClickListener(ElectronicSalesSlip activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
