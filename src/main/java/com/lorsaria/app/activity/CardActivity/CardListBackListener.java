/*
 * Back button in the card list's title bar; it hands off to the standard back handling.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

class CardListBackListener implements View.OnClickListener {
    final CardListActivity activity;

    CardListBackListener(CardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
