/*
 * Bind button handler for ChooseBluetoothActivity that allows a new device only while deviceMaps
 * is empty. With no devices in the user's list it opens AddDevices. Otherwise it switches
 * Bluetooth on if needed and opens the system Bluetooth settings. Both screens are started for a
 * result with request code 1.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.SettingActivities.AddDevices;
import com.lorsaria.common.utils.ToastUtils;

class ChooseBluBindListener implements View.OnClickListener {

    final ChooseBluetoothActivity owner;


    ChooseBluBindListener(ChooseBluetoothActivity activity) {
        this.owner = activity;
    }

    public void onClick(View view) {
        if(this.owner.deviceMaps.size() == 0) {
            if(this.owner.userSingleton.getDeviceList().size() == 0) {
                Intent addIntent = new Intent(this.owner, AddDevices.class);
                this.owner.startActivityForResult(addIntent, 1);
            } else {
                if(!this.owner.blueToothAdapter.isEnabled()) {
                    this.owner.blueToothAdapter.enable();
                }

                Intent settingsIntent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                this.owner.startActivityForResult(settingsIntent, 1);
            }
        } else {
            // A non-empty deviceMaps blocks binding; the toast says each user can bind only one
            // device.
            ToastUtils.showToast("每个用户最多能绑定一台设备，请注销旧设备后再绑定新设备！");
        }

    }
}
