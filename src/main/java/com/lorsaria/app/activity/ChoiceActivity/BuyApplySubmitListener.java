/*
 * Click handler that hands the submit action to BuyApply.showCallDialog; it keeps no state of its
 * own.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

class BuyApplySubmitListener implements View.OnClickListener {

    final BuyApply owner;

    BuyApplySubmitListener(BuyApply apply) {
        this.owner = apply;
    }

    public void onClick(View view) {
        this.owner.showCallDialog();
    }
}
