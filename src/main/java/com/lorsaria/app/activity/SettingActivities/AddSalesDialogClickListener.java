package com.lorsaria.app.activity.SettingActivities;

import android.content.DialogInterface;

class AddSalesDialogClickListener implements DialogInterface.OnClickListener {
    final AddSales addSales;

    AddSalesDialogClickListener(AddSales addSales) {
        this.addSales = addSales;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the "first" flow shows the bind-done dialog. Both flows return salesCount as the
        // result code; the other flow finishes here.
        this.addSales.setResult(this.addSales.salesCount);
        if (this.addSales.status.equals("first")) {
            this.addSales.showBindDoneDialog();
        } else {
            this.addSales.finish();
        }
    }
}
