/*
 * Opens the BuyApply screen from SignChoiceActivity with a right-to-left slide; it does not finish
 * the current activity, so Back returns to the choice screen.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.ChoiceActivity.BuyApply;
import com.lorsaria.mpos_individual.R;

class BuyApplyClickListener implements View.OnClickListener {

    final SignChoiceActivity activity;

    BuyApplyClickListener(SignChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.intent = new Intent(activity, BuyApply.class);
        activity.startActivity(activity.intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
