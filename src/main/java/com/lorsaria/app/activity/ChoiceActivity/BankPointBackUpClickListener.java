/*
 * Back-button handler for the BankPointBackUp screen. Like the BankName one, it closes the screen
 * through BaseApplication.finishActivity with the activity and its support fragment manager.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class BankPointBackUpClickListener implements View.OnClickListener {
    final BankPointBackUp bankPointBackUp;

    BankPointBackUpClickListener(BankPointBackUp bankPointBackUp) {
        this.bankPointBackUp = bankPointBackUp;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(this.bankPointBackUp, this.bankPointBackUp.getSupportFragmentManager());
    }
}
