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
        // result code and finish.
        if (this.addSales.status.equals("first")) {
            this.addSales.showBindDoneDialog();
        }
        this.addSales.setResult(this.addSales.salesCount);
        this.addSales.finish();
    }
}
