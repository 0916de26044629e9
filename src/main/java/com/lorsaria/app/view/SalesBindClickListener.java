/*
 * Handles taps on the transaction screen's staff-binding control: with a non-empty sales list it
 * opens a "sales" WheelPickerDialog reporting to the view's responseListener, otherwise it toasts
 * that there are no employees.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

class SalesBindClickListener implements View.OnClickListener {
    final TransactionView view;

    SalesBindClickListener(TransactionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        if (this.view.userSingleton.getSalesList() != null && this.view.userSingleton.getSalesList().size()>0) {
            // The dialog is stored in the view's popupHelper field, so TransactionView keeps a
            // reference to the open picker.
            this.view.popupHelper = new WheelPickerDialog(this.view.getContext(), R.style.MyDialog, "sales");
            this.view.popupHelper.setCallback(this.view.responseListener);
            this.view.popupHelper.show();
        }else{
            ToastUtils.showToast("您还没有员工，无法使用此功能");
        }
    }
}
