/*
 * Loads the next notice page when scrolling stops at the bottom of the list. onScroll sets hasMore
 * whenever the last row is visible. onScrollStateChanged, on reaching the idle state, moves to the
 * next page and fetches it while it is within pageTotal; otherwise it shows a no-more-notices
 * toast.
 */
package com.lorsaria.app.activity;

import android.widget.AbsListView;

import com.lorsaria.common.utils.ToastUtils;

class NotificationScrollListener implements AbsListView.OnScrollListener {
    final NotificationActivity activity;

    NotificationScrollListener(NotificationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 keeps an empty list from counting as scrolled to the end, since its
        // last visible position of -1 equals 0 - 1.
        if ((this.activity.notificationList.getLastVisiblePosition() == totalItemCount - 1)
                && (totalItemCount > 0)) {
            this.activity.hasMore = true;
        } else {
            this.activity.hasMore = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scrollState of 0 is AbsListView.SCROLL_STATE_IDLE.
        if (this.activity.hasMore && (scrollState == 0)) {
            this.activity.userSingleton.getParamMap();
            if (!this.activity.pageTotal.equals("")) {
                int totalPages = Integer.parseInt(this.activity.pageTotal);
                // currentPage is incremented even when it then exceeds the total. For example,
                // with pageTotal "3" and currentPage 3 it becomes 4, no fetch happens and the
                // toast appears. A pull-to-refresh resets it to 1.
                this.activity.currentPage++;
                if (this.activity.currentPage <= totalPages) {
                    this.activity.fetchPage(1);
                } else {
                    ToastUtils.showToast("没有更多公告信息了");
                }
            }
        }

        // hasMore is cleared after every state change, so one bottom reach triggers at most one
        // fetch until onScroll sets it again.
        this.activity.hasMore = false;
    }
}
