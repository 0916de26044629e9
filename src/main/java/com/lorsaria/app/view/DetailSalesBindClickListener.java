/*
 * Handles taps on the detail screen's staff-binding control. If the detail view's user has at
 * least one entry in getSalesList(), it opens a "sales" WheelPickerDialog whose callback is the
 * view's responseListener; otherwise it shows a toast saying there are no employees yet.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

class DetailSalesBindClickListener implements View.OnClickListener {
    final DetailView detailView;

    DetailSalesBindClickListener(DetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View view) {
        if (this.detailView.user.getSalesList() != null && this.detailView.user.getSalesList().size()>0) {
            WheelPickerDialog salesDialog = new WheelPickerDialog(this.detailView.getContext(), R.style.MyDialog, "sales");
            salesDialog.setCallback(this.detailView.responseListener);
            salesDialog.show();
        }else{
            ToastUtils.showToast("您还没有员工，无法使用此功能");
        }
    }
}
