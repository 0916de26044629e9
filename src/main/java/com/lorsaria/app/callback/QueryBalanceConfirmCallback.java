package com.lorsaria.app.callback;

import com.lorsaria.common.callback.BooleanCallback;

class QueryBalanceConfirmCallback implements BooleanCallback {

    final QueryBalanceCallback balanceCallback;

    QueryBalanceConfirmCallback(QueryBalanceCallback querybalancecallback) {
        this.balanceCallback = querybalancecallback;
    }

    @Override
    public void onResult(boolean flag) {
        // Only a confirmation acts: the current screen is finished first, and then a new card
        // swipe starts through the owning QposManager.
        if (flag) {
            QposManager.activity.finish();
            balanceCallback.activity.startCardSwipe();
        }
    }

}
