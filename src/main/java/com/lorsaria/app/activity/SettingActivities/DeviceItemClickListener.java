/*
 * Opens DeviceManagement for the tapped row of the Settings device list.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final Settings settings;

    DeviceItemClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.settings.intent = new Intent(this.settings, DeviceManagement.class);
        // The extra is the int list position, not a device identifier.
        this.settings.intent.putExtra("device", position);
        this.settings.startActivity(this.settings.intent);
    }
}
