/*
 * On click, opens a device wheel picker for the detail view if the user has at least one bound
 * device. Otherwise it shows a toast and does not open the picker.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

class DetailDeviceBindClickListener implements View.OnClickListener {
    final DetailView detailView;

    DetailDeviceBindClickListener(DetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View view) {
        if (this.detailView.user.getDeviceList().size()>0) {
            this.detailView.deviceDialog = new WheelPickerDialog(this.detailView.getContext(), R.style.MyDialog, "device");
            // The picker reports the chosen device through the detail view's response listener.
            this.detailView.deviceDialog.setCallback(this.detailView.responseListener);
            this.detailView.deviceDialog.show();
        }else{
            ToastUtils.showToast("您还没有绑定设备，无法使用此功能");
        }
    }
}
