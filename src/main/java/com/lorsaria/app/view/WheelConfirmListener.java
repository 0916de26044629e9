/*
 * Confirm-button handler for the region picker. It passes "province city" to onStart, the province
 * code to onFailure and the city code to onSuccess, then closes the dialog. The callback must be
 * set before the tap.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.common.utils.LogUtils;

class WheelConfirmListener implements View.OnClickListener {

    final WheelDialog dialog;

    WheelConfirmListener(WheelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        LogUtils.logInfo(dialog.selectedProvince + dialog.selectedCity);
        LogUtils.logInfo(dialog.selectedProvinceCode + dialog.selectedCityCode);

        // 将选中的省市名称和编码传回
        dialog.callback.onStart(dialog.selectedProvince + " " + dialog.selectedCity);
        dialog.callback.onFailure(dialog.selectedProvinceCode);
        dialog.callback.onSuccess(dialog.selectedCityCode);

        dialog.cancel();
    }
}
