/*
 * Click handler that closes the BankPoint screen with a plain finish(), setting no result itself.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

class BankPointCloseListener implements View.OnClickListener {
    final BankPoint bankPoint;

    BankPointCloseListener(BankPoint bankPoint) {
        this.bankPoint = bankPoint;
    }

    @Override
    public void onClick(View v) {
        this.bankPoint.finish();
    }
}
