/*
 * Back-button handler for the BankName screen that closes it through
 * BaseApplication.finishActivity, with the activity and its support fragment manager.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class BankNameBackClickListener implements View.OnClickListener {
    final BankName bankName;

    BankNameBackClickListener(BankName bankName) {
        this.bankName = bankName;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(this.bankName, this.bankName.getSupportFragmentManager());
    }
}
