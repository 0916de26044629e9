/*
 * Click handler that records the settlement cycle currently shown in billCycleText as
 * settlementType, then opens the settlement dialog. SettlementConfirmListener reads that value
 * later.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

class SettlementClickListener implements View.OnClickListener {
    private final Settings owner;

    SettlementClickListener(Settings owner) {
        this.owner = owner;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        owner.settlementType = owner.billCycleText.getText().toString();
        owner.showSettlementDialog(v);
    }
}
