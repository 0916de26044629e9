/*
 * Handles the blink timer for the balance-query screen. Each message asks the activity to redraw
 * its background, posts the next empty message with what 0 after 500 ms, and flips the activity's
 * highlighted flag. The tick count is kept in the activity's counter field rather than here.
 */
package com.lorsaria.app.activity;

import android.os.Handler;
import android.os.Message;

class BalancePollHandler extends Handler {
    final QueryBalanceActivity activity;

    BalancePollHandler(QueryBalanceActivity activity) {
        super();
        this.activity = activity;
    }

    // toggles the highlight every 500 ms until eleven ticks have passed
    @Override
    public void handleMessage(Message message) {
        if(this.activity.counter < 11) {
            this.activity.refreshBackground();
            this.activity.handler.sendEmptyMessageDelayed(0, 500);
            this.activity.highlighted = !this.activity.highlighted?true:false;
            ++this.activity.counter;
        }
        else {
            // Drops any what-0 message still queued, so the loop stops here.
            this.activity.handler.removeMessages(0);
        }

    }
}
