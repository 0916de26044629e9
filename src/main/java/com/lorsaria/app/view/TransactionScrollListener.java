/*
 * Loads the next page when the transaction list has been scrolled to its end and comes to rest.
 * onScroll records whether the last row is visible. onScrollStateChanged then compares the current
 * page with the stored total and either requests the next page or shows a no-more-data dialog.
 */
package com.lorsaria.app.view;

import android.widget.AbsListView;

import com.lorsaria.common.request.RequestTask;

import java.util.Map;

class TransactionScrollListener implements AbsListView.OnScrollListener {
    final TransactionView view;

    TransactionScrollListener(TransactionView view) {
        this.view = view;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        // With 20 rows, the last visible position must be 19. An empty list never counts as
        // reaching the end.
        if (this.view.listView.getLastVisiblePosition() == i3 - 1 && i3 > 0) {
            this.view.refreshing = true;
        } else {
            this.view.refreshing = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // On state 0 with the end reached, filterEnabled tells the response callback to append the
        // rows rather than replace them. When keyword is empty, no request is made.
        if (this.view.refreshing && i == 0) {
            this.view.filterEnabled = true;
            Map m = this.view.userSingleton.getParamMap();
            if (!this.view.keyword.equals("")) {
                int total = Integer.parseInt(this.view.keyword);
                int current = Integer.parseInt(m.get("cur_page_no").toString());
                // With cur_page_no 2 and a total of 3, page 3 is requested; at page 3 the dialog
                // appears instead. The new page number is written into the shared map before the
                // request.
                if (current + 1 <= total) {
                    m.put("cur_page_no", String.valueOf(current + 1));
                    RequestTask task = new RequestTask(this.view.context, "http://api.example:8844/mobi", m, this.view.requestCallback);
                    task.execute();
                } else {
                    MessageDialog dialog = new MessageDialog(this.view.context, "没有更多交易明细");
                    dialog.setCallback(new LoadMoreDialogCallback(this, dialog));
                    dialog.show();
                }
            }
        }
        // The flag is cleared after every state change, so one arrival at the end triggers at most
        // one load.
        this.view.refreshing = false;
    }
}
