/*
 * Back button handler for the notification list. A click finishes NotificationActivity and nothing
 * else.
 */
package com.lorsaria.app.activity;

import android.view.View;

class NotificationBackClickListener implements View.OnClickListener {
    final NotificationActivity activity;

    NotificationBackClickListener(NotificationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
