/*
 * Saves the inverse of the switch into About's preferences under "close_update_dialog": checked
 * stores false, unchecked stores true, written synchronously by commit().
 */
package com.lorsaria.app.activity.SettingActivities;

import android.widget.CompoundButton;

class UpdateDialogToggleListener implements CompoundButton.OnCheckedChangeListener {
    UpdateDialogToggleListener(About newaboutActivity) {
        aboutActivity = newaboutActivity;
    }

    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
    	aboutActivity.preferences.edit().putBoolean("close_update_dialog", !isChecked).commit();
    }

    final About aboutActivity;
}
