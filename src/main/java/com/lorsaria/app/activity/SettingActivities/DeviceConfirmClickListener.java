/*
 * Confirms the Bluetooth device picked in AddDevices. It stores the selection in the shared data
 * singleton. When exactly one device is selected, it opens EditDevice with that device's serial
 * number and address and closes AddDevices; zero or several selections keep the screen open and
 * show a toast asking the user to choose.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;

import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class DeviceConfirmClickListener implements View.OnClickListener {
    final AddDevices addDevices;

    DeviceConfirmClickListener(AddDevices addDevices) {
        this.addDevices = addDevices;
    }

    @Override
    public void onClick(View v) {
        LogUtils.logInfo(this.addDevices.devices.toString());
        // The selection is stored before the count check, so an empty or multiple selection is
        // saved too.
        this.addDevices.dataSingleton.setDevices(this.addDevices.devices);
        if (this.addDevices.devices.size() != 0 && this.addDevices.devices.size() == 1) {
            this.addDevices.intent = new Intent(this.addDevices, EditDevice.class);
            this.addDevices.intent.putExtra("first", this.addDevices.firstTime);
            // A missing serial_no or pos_address is passed on as an empty string, never as null.
            this.addDevices.intent.putExtra("serial_no", ((Map) this.addDevices.devices.get(0)).get("serial_no") == null ? "" : ((Map) this.addDevices.devices.get(0)).get("serial_no").toString());
            this.addDevices.intent.putExtra("pos_address", ((Map) this.addDevices.devices.get(0)).get("pos_address") == null ? "" : ((Map) this.addDevices.devices.get(0)).get("pos_address").toString());
            this.addDevices.startActivity(this.addDevices.intent);
            this.addDevices.finish();
        } else if (this.addDevices.devices.size() > 1) {
            ToastUtils.showToast(this.addDevices.getResources().getString(R.string.tips_choose_one));
        } else {
            ToastUtils.showToast(this.addDevices.getResources().getString(R.string.tips_choose));
        }
    }
}
