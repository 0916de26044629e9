/*
 * Sends the user from SelfBind to the system Bluetooth settings with request code 3, turning the
 * adapter on first if it is off.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;

class BluetoothSettingsClickListener implements View.OnClickListener {
        final SelfBind activity;

        BluetoothSettingsClickListener(SelfBind selfBind) {
            activity = selfBind;
        }

        @Override
        public void onClick(View v) {
            // Replaces bondedList with an empty list before leaving, so no earlier entries remain.
            activity.bondedList = new ArrayList<>();
            if (!activity.blueToothAdapter.isEnabled()) {
                activity.blueToothAdapter.enable();
            }
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            activity.startActivityForResult(intent, 3);
        }
    }
