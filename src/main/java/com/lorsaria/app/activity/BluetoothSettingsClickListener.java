/*
 * Click handler that connects to an already paired card reader, or sends the user to the system
 * Bluetooth settings when none is paired.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.Map;

class BluetoothSettingsClickListener implements View.OnClickListener {
    final QueryBalanceActivity activity;

    BluetoothSettingsClickListener(QueryBalanceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any entry in the activity's pairedMposList is enough to call connectPos with 2.
        if (activity.pairedMposList.size() > 0) {
            activity.connectPos(2);
        } else {
            // The toast names the first entry of the user's device list, so that list must hold at
            // least one map.
            Toast.makeText(activity, "请搜索并配对设备：" + ((Map) activity.userSingleton.getDeviceList().get(0)).get("mpos_name"), Toast.LENGTH_LONG).show();
            if (!activity.bluetoothAdapter.isEnabled()) {
                activity.bluetoothAdapter.enable();
            }

            Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
            // The 1010 request code comes back to the activity's onActivityResult when the
            // settings screen closes.
            activity.startActivityForResult(intent, 1010);
        }
    }
}
