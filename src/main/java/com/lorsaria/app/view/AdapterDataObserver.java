/*
 * Relays adapter notifications to the pager. A data change and an invalidation both call
 * dataSetChanged, so the pager handles them the same way.
 */
package com.lorsaria.app.view;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final VerticalViewPager pager;

     AdapterDataObserver(VerticalViewPager verticalViewPager) {
        pager = verticalViewPager;
    }

    public void onChanged() {
        pager.dataSetChanged();
    }

    public void onInvalidated() {
        pager.dataSetChanged();
    }
}
