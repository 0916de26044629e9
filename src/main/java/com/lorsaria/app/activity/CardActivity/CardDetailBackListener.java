/*
 * Back button in the detail screen's title bar. It uses the standard back handling, which finishes
 * the screen without setting result 100.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

class CardDetailBackListener implements View.OnClickListener {
    final CardDetailActivity activity;

    CardDetailBackListener(CardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
