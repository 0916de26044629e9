/*
 * When the device connection action fires, the balance-query screen goes on to read a card through
 * the activity's startCardSwipe.
 */
package com.lorsaria.app.activity;

import com.lorsaria.app.callback.OnActionListener;

class QueryBalanceConnectionListener implements OnActionListener {
    final QueryBalanceActivity activity;

    QueryBalanceConnectionListener(QueryBalanceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAction() {
        this.activity.startCardSwipe();
    }
}
