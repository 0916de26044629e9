/*
 * Click handler on SalesInfoCheck that submits the approval, returns approvalFlag as the activity
 * result, then finishes. setResult comes before finish so the caller receives the result.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

class ConfirmCancelClickListener implements View.OnClickListener {
    private final SalesInfoCheck owner;

    ConfirmCancelClickListener(SalesInfoCheck owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submitApproval();
        owner.setResult(owner.approvalFlag);
        owner.finish();
    }
}
