/*
 * Callback for the confirm dialog that MposResultHandler shows after a successful lookup. On true
 * it shows a loading dialog and loads the terminal's address, serial number, cached id and
 * first-run flag into the EditDevice's posManager. It then asks posService to connect over
 * Bluetooth.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

class BluetoothConnectListener implements BooleanCallback {
    private final MposResultHandler owner;

    BluetoothConnectListener(MposResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean cancel) {
        if (cancel) {
            // The dialog is kept in the static DialogHolder field rather than in a local, so it
            // stays reachable after this method returns.
            DialogHolder.loadDialog = new LoadDialog(owner.device, R.style.MyDialog);
            DialogHolder.loadDialog.show();

            owner.device.posManager.setOperation("2");
            // 设置终端地址
            owner.device.posManager.setMposAddress(owner.device.posAddress);
            // 设置终端序列号
            owner.device.posManager.setSerialNo(owner.device.serialNo);
            // addressCache holds the mpos_id that MposResultHandler stored from the response just
            // before this dialog appeared.
            owner.device.posManager.setMposId(owner.device.addressCache);
            owner.device.posManager.setFinishOnSuccess(owner.device.firstRun);
            LogUtils.logDebug("新增终端,进入连接MPOS，连接指令：地址为：" + owner.device.posAddress);
            // The address passed here is the same posAddress already set on the manager above.
            owner.device.posService.connectBluetoothDevice(true, 25, owner.device.posAddress);
        }
    }
}
