/*
 * Receives the answer from the long-press unbind dialog; on yes, it unbinds the terminal at the
 * stored list position through Settings, and on no it does nothing.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

class LongPressCancelDeviceConfirmListener implements BooleanCallback {
    final DeviceItemLongClickListener parent;
    final int position;

    LongPressCancelDeviceConfirmListener(DeviceItemLongClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            this.parent.settings.unbindTerminal(position);
        }
    }
}
