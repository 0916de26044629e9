/*
 * Holds SwipingCard directly and acts like CancelDealConfirmListener: a true answer starts
 * DemoUserActivity with confirm_upload set to "1", resets the reader status and finishes the swipe
 * screen; false does nothing.
 */
package com.lorsaria.app.activity;

import android.content.Intent;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.common.callback.BooleanCallback;

class SwipingExitConfirmListener implements BooleanCallback {

    final SwipingCard activity;

    SwipingExitConfirmListener(SwipingCard activity) {
        this.activity = activity;
    }

    /** If confirmed, go to DemoUserActivity and reset the POS */
    @Override
    public void onResult(boolean bool) {
        if (bool) {
            Intent intent = new Intent(activity, DemoUserActivity.class);
            intent.putExtra("confirm_upload", "1");
            activity.startActivity(intent);
            activity.posService.resetPosStatus();
            activity.finish();
        }
    }
}
