/*
 * Click handler that closes the BuyApply screen through BaseApplication.finishActivity, passing
 * the screen's support fragment manager along with it.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class BuyApplyActionListener implements View.OnClickListener {

    final BuyApply owner;

    BuyApplyActionListener(BuyApply apply) {
        this.owner = apply;
    }

    public void onClick(View view) {
        BaseApplication.finishActivity(this.owner, this.owner.getSupportFragmentManager());
    }
}
