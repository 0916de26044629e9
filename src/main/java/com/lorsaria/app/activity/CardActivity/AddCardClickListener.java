/*
 * Opens the add-card screen when the list's add button is tapped. It is started for a result so
 * CardListActivity can reload after a successful bind.
 */
package com.lorsaria.app.activity.CardActivity;

import android.content.Intent;
import android.view.View;

class AddCardClickListener implements View.OnClickListener {
    final CardListActivity activity;

    AddCardClickListener(CardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AddCardStepOne.class);
        activity.startActivityForResult(intent, 0);
    }
}
