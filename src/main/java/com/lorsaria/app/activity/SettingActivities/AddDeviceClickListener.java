/*
 * Handles the add-device button in Settings. It opens AddDevices only when the user's stored
 * device list is empty; otherwise it shows a toast that a user may bind only one device and must
 * unbind the old one first.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;

import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;

class AddDeviceClickListener implements View.OnClickListener {
    final Settings settings;

    AddDeviceClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        if (this.settings.userSingleton.getDeviceList().size() == 0) {
            this.settings.intent = new Intent(this.settings, AddDevices.class);
            // first=false marks this launch as not the first-time setup flow.
            this.settings.intent.putExtra("first", false);
            this.settings.startActivity(this.settings.intent);
        } else {
            ToastUtils.showToast("每个用户最多能绑定一台设备，请注销旧设备后再绑定新设备！");
        }

        LogUtils.logDebug(this.settings.userSingleton.getDeviceList().toString());
    }
}
