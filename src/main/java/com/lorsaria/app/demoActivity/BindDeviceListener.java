/*
 * Handles the answer from the "not bound" dialog that DemoUserActivity shows. A positive answer
 * opens AddDevices with the extra "first" set to true and then cancels that dialog through the
 * activity's bindDialog field.
 */
package com.lorsaria.app.demoActivity;

import android.content.Intent;

import com.lorsaria.app.activity.SettingActivities.AddDevices;
import com.lorsaria.common.callback.BooleanCallback;

class BindDeviceListener implements BooleanCallback {

    final DemoUserActivity activity;

    BindDeviceListener(DemoUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean positive) {
        if (positive) {
            // The negative answer falls through without doing anything here.
            Intent bindIntent = new Intent(activity, AddDevices.class);
            bindIntent.putExtra("first", true);

            activity.startActivity(bindIntent);
            activity.bindDialog.cancel();
        }
    }
}
