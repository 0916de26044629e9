/*
 * Click handler for the settlement choice dialog in Settings. Choosing item 0 opens a warning
 * MessageDialog whose confirmation goes to SettlementConfirmListener. Any other choice or button
 * cancels the choice dialog.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.DialogInterface;

import com.lorsaria.app.view.MessageDialog;

class SettlementDialogClickListener implements DialogInterface.OnClickListener {
    final Settings owner;

    SettlementDialogClickListener(Settings owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            MessageDialog messageDialog = new MessageDialog(owner, true, "是否确定更改结算周期？更改结算周期可能会在后续交易中产生额外的手续费！", "温馨提示");
            messageDialog.setCallback(new SettlementConfirmListener(this));
            messageDialog.show();
        } else {
            dialog.cancel();
        }
    }
}
