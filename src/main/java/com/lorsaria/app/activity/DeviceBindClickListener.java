/*
 * Click handler for binding a device. It connects through the activity when pairedMposList holds
 * at least one reader.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.Map;

class DeviceBindClickListener implements View.OnClickListener {
    final QueryBalanceActivity activity;

    DeviceBindClickListener(QueryBalanceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.pairedMposList.size() > 0) {
            activity.connectPos(2);
        } else {
            // With nothing paired, the toast names the first device in the user's device list, so
            // that list cannot be empty here.
            Toast.makeText(activity, "请搜索并配对设备：" + ((Map) activity.userSingleton.getDeviceList().get(0)).get("mpos_name"), Toast.LENGTH_LONG).show();
            if (!activity.bluetoothAdapter.isEnabled()) {
                // Bluetooth is switched on first if needed. The system Bluetooth settings screen
                // then opens, and its result returns to the activity under request code 1010.
                activity.bluetoothAdapter.enable();
            }

            Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
            activity.startActivityForResult(intent, 1010);
        }
    }
}
