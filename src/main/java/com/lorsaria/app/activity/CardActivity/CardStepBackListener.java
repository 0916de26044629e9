/*
 * Back button in the add-card screen's title bar; it hands off to the standard back handling.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

class CardStepBackListener implements View.OnClickListener {
    final AddCardStepOne activity;

    CardStepBackListener(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
