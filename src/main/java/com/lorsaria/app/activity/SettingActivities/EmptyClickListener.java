package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

/**
 * A click listener whose onClick is empty, so clicking the view it is set on has no effect.
 */
class EmptyClickListener implements View.OnClickListener {
    final AddSales addSales;

    EmptyClickListener(AddSales addSales) {
        this.addSales = addSales;
    }

    @Override
    public void onClick(View v) {

    }
}
