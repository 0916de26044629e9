/*
 * Opens DemoUserActivity from AddSales with noDevice set to false, using the in_from_left and
 * out_to_right animations.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;

class DemoUserClickListener implements View.OnClickListener {
    final AddSales addSales;

    DemoUserClickListener(AddSales addSales) {
        this.addSales = addSales;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.addSales, DemoUserActivity.class);
        intent.putExtra("noDevice", false);
        this.addSales.startActivity(intent);
        // overridePendingTransition only takes effect when it is called right after startActivity.
        this.addSales.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
