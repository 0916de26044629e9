/*
 * Pull-to-refresh handler for the detail view. It marks the view as refreshing and reissues the
 * query from page 1 with the shared parameters, sending results to the view's callback.
 */
package com.lorsaria.app.view;

import com.lorsaria.common.request.RequestTask;

import java.util.Map;

class DetailRefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    final DetailView detailView;

    DetailRefreshListener(DetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onRefresh() {
        detailView.refreshing = true;
        Map m = detailView.user.getParamMap();
        // Setting page 1 in the shared map also affects later requests that read this map.
        m.put("cur_page_no", "1");
        RequestTask task = new RequestTask(detailView.context, "http://api.example:8844/mobi", m, detailView.callback);
        task.execute();
    }
}
