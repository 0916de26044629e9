/*
 * Long-pressing a salesperson row asks whether to cancel that staff member. The dialog and
 * position go to CancelSalesConfirmListener, which sends the request and closes the dialog.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;
import android.widget.AdapterView;

import com.lorsaria.app.view.MessageDialog;

class SalesItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final Settings settings;

    SalesItemLongClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MessageDialog mDialog = new MessageDialog(this.settings, true, "是否注销此员工？");
        mDialog.setCallback(new CancelSalesConfirmListener(this, position, mDialog));

        mDialog.show();

        return true;
    }
}
