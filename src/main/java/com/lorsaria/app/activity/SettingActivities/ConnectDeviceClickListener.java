/*
 * Click handler that starts a Bluetooth connection for the terminal shown in DeviceManagement. It
 * shows the shared loading dialog and loads the activity's address, serial and id into QposManager
 * under operation "4", with finish-on-success off. It then disables both action buttons, posts
 * message 0 to the activity's handler after 5000 ms, and asks QPOSService to connect.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

class ConnectDeviceClickListener implements View.OnClickListener {
    ConnectDeviceClickListener(DeviceManagement activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogHolder.loadDialog = new LoadDialog(activity, R.style.MyDialog);
        DialogHolder.loadDialog.show();
        activity.posManager.setOperation("4");
        activity.posManager.setMposAddress(activity.address);
        activity.posManager.setSerialNo(activity.serialText.getText().toString());
        activity.posManager.setMposId(activity.idText.getText().toString());
        activity.posManager.setFinishOnSuccess(false);
        // 按钮状态
        activity.downloadKeyButton.setEnabled(false);
        activity.signInButton.setEnabled(false);
        activity.handler.sendEmptyMessageDelayed(0, 5000);
        LogUtils.logError("新增终端,进入连接MPOS，连接指令：地址为：" + activity.address);
        // The connect call's return value is only logged as a string; nothing here acts on it.
        LogUtils.logError("" + activity.posService.connectBluetoothDevice(true, 25, activity.address));
    }

    final DeviceManagement activity;
}
