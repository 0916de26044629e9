/*
 * Back button handler for the balance-query screen. A click simply finishes QueryBalanceActivity
 * and nothing else.
 */
package com.lorsaria.app.activity;

import android.view.View;

class QueryBalanceBackClickListener implements View.OnClickListener {
    final QueryBalanceActivity activity;

    QueryBalanceBackClickListener(QueryBalanceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
