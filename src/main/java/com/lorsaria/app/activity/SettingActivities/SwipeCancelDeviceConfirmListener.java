/*
 * Receives the answer from the swipe-menu unbind dialog; on yes, it unbinds the terminal at the
 * saved position through the swipe listener's Settings, and on no nothing happens.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.common.callback.BooleanCallback;

class SwipeCancelDeviceConfirmListener implements BooleanCallback {
    final SwipeDeleteDeviceListener swipeListener;
    final int position;

    SwipeCancelDeviceConfirmListener(SwipeDeleteDeviceListener swipeListener, int position) {
        this.swipeListener = swipeListener;
        this.position = position;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            this.swipeListener.settings.unbindTerminal(position);
        }
    }
}
