/*
 * Pull-to-refresh handler. It resets paging to page 1 and sets loading, so
 * NotificationListCallback will stop the spinner. It then calls fetchPage with 0.
 */
package com.lorsaria.app.activity;

import android.support.v4.widget.SwipeRefreshLayout;

class NotificationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final NotificationActivity activity;

    NotificationRefreshListener(NotificationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.currentPage = 1;
        this.activity.loading = true;
        this.activity.fetchPage(0);
    }
}
