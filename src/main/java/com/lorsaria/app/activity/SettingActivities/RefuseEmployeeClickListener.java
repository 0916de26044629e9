/*
 * Click handler on SalesInfoCheck that opens a confirmation MessageDialog. The dialog is handed to
 * RefuseEmployeeConfirmListener so that listener can reject the employee and then cancel this same
 * dialog.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.mpos_individual.R;

class RefuseEmployeeClickListener implements View.OnClickListener {
    final SalesInfoCheck owner;

    RefuseEmployeeClickListener(SalesInfoCheck owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MessageDialog messageDialog = new MessageDialog(owner, true, owner.getResources().getString(R.string.tips_refuse_employee));
        messageDialog.setCallback(new RefuseEmployeeConfirmListener(this, messageDialog));
        messageDialog.show();
    }
}
