/*
 * Answers the cancel-deal confirmation raised by SwipingCancelClickListener, reaching the swiping
 * screen through that listener's activity field.
 */
package com.lorsaria.app.activity;

import android.content.Intent;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.common.callback.BooleanCallback;

class CancelDealConfirmListener implements BooleanCallback {

    final SwipingCancelClickListener parent;

    CancelDealConfirmListener(SwipingCancelClickListener parent) {
        this.parent = parent;
    }

    /** If confirmed, go to DemoUserActivity and reset the POS */
    @Override
    public void onResult(boolean bool) {
        // A false answer does nothing and the swipe screen stays open; on true the reader status
        // is reset after the next screen is started and before this one finishes.
        if (bool) {
            Intent intent = new Intent(parent.activity, DemoUserActivity.class);
            intent.putExtra("confirm_upload", "1");
            parent.activity.startActivity(intent);
            parent.activity.posService.resetPosStatus();
            parent.activity.finish();
        }
    }
}
