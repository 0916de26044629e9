/*
 * Switches the Bluetooth adapter on if it is off, then opens the system Bluetooth settings with
 * request code 2, so AddDevices receives a result when the user comes back.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;

class BluetoothSettingsClickListener implements View.OnClickListener {
    final AddDevices addDevices;

    BluetoothSettingsClickListener(AddDevices addDevices) {
        this.addDevices = addDevices;
    }

    @Override
    public void onClick(View v) {
        if (!this.addDevices.bluetoothAdapter.isEnabled()) {
            this.addDevices.bluetoothAdapter.enable();
        }

        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        this.addDevices.startActivityForResult(intent, 2);
    }
}
