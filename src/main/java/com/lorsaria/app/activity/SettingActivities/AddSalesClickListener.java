/*
 * Opens AddSales from Settings and waits for its result under request code 0.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;

class AddSalesClickListener implements View.OnClickListener {
    final Settings settings;

    AddSalesClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        this.settings.intent = new Intent(this.settings, AddSales.class);
        // With any status other than "first", AddSales finishes after its dialog instead of
        // showing the bind-done dialog.
        this.settings.intent.putExtra("status", "setting");
        this.settings.startActivityForResult(this.settings.intent, 0);
    }
}
