/*
 * Close button handler for the notification detail screen. A click finishes
 * NotificationDetailActivity and does nothing more.
 */
package com.lorsaria.app.activity;

import android.view.View;

class NotificationDetailCloseListener implements View.OnClickListener {
    final NotificationDetailActivity activity;

    NotificationDetailCloseListener(NotificationDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
