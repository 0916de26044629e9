/*
 * Confirmation callback for refusing an employee. On true it submits the rejection, sets
 * approvalFlag as the result, finishes SalesInfoCheck and cancels the dialog. False does nothing.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.callback.BooleanCallback;

class RefuseEmployeeConfirmListener implements BooleanCallback {
    private final RefuseEmployeeClickListener owner;
    private final MessageDialog dialog;

    RefuseEmployeeConfirmListener(RefuseEmployeeClickListener owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onResult(boolean b) {
        if (b) {
            owner.owner.submitRejection();
            owner.owner.setResult(owner.owner.approvalFlag);
            owner.owner.finish();
            dialog.cancel();
        }
    }
}
