/*
 * Card-type button; opens the wheel dialog for choosing between debit and credit.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

class CardTypeClickListener implements View.OnClickListener {
    final AddCardStepOne activity;

    CardTypeClickListener(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCardTypeDialog();
    }
}
