/*
 * On click, passes AddSales and its support fragment manager to BaseApplication.finishActivity,
 * and does nothing else.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class SelectImageClickListener implements View.OnClickListener {
    final AddSales addSales;

    SelectImageClickListener(AddSales addSales) {
        this.addSales = addSales;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(this.addSales, this.addSales.getSupportFragmentManager());
    }
}
