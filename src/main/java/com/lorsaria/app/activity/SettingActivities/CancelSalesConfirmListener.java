/*
 * Receives the answer from the cancel-salesperson dialog. On yes, it sends an E103 request through
 * Settings for the chosen row's staff_id and closes the dialog; on no, it does nothing.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.callback.BooleanCallback;

import java.util.Map;

class CancelSalesConfirmListener implements BooleanCallback {
    final SalesItemLongClickListener parent;
    final int position;
    final MessageDialog dialog;

    CancelSalesConfirmListener(SalesItemLongClickListener parent, int position, MessageDialog dialog) {
        this.parent = parent;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            // With subCode "3", SettingsResponseCallback toasts success and then reloads the
            // salesperson lists with subCode "4".
            this.parent.settings.subCode = "3";
            this.parent.settings.requestParams.put("req_code", "E103");
            // position indexes Settings.salesList, so that list must match the order of the
            // long-pressed rows.
            this.parent.settings.requestParams.put("staff_id", ((Map) this.parent.settings.salesList.get(position)).get("staff_id"));
            this.parent.settings.requestData();
            this.dialog.cancel();
        }
    }
}
