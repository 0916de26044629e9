/*
 * Pull-to-refresh handler for the transaction view. It sets loading so the response callback
 * clears old rows and stops the spinner, then queries page 1 with the shared parameters.
 */
package com.lorsaria.app.view;

import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.utils.LogUtils;

import java.util.Map;

class TransactionRefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    final TransactionView view;

    TransactionRefreshListener(TransactionView view) {
        this.view = view;
    }

    @Override
    public void onRefresh() {
        view.loading = true;
        Map m = view.userSingleton.getParamMap();
        // The page number is reset in the shared map, so later paging continues from page 1.
        m.put("cur_page_no", "1");
        LogUtils.logInfo(m.toString());
        RequestTask task = new RequestTask(view.context, "http://api.example:8844/mobi", m, view.requestCallback);
        task.execute();
    }
}
