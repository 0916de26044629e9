package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class QueryBalanceConfirmCallback implements BooleanCallback {

    final QueryBalanceCallback balanceCallback;

    QueryBalanceConfirmCallback(QueryBalanceCallback querybalancecallback) {
        this.balanceCallback = querybalancecallback;
    }

    @Override
    public void onResult(boolean flag) {
        // Only a confirmation acts: the work key is downloaded again (C105) through the owning
        // QposManager; once loaded, the action listener starts a new card swipe on the balance
        // screen, which stays open to show the result.
        if (flag) {
            balanceCallback.activity.requestTerminalStatus();
        }
    }

}
