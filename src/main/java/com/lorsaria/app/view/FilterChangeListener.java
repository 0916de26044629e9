/*
 * Stores filter choices on the transaction view and reloads the view when signalled.
 */
package com.lorsaria.app.view;

import com.lorsaria.common.callback.ValueCallback;

class FilterChangeListener implements ValueCallback {
    final TransactionView view;

    FilterChangeListener(TransactionView view) {
        this.view = view;
    }

    @Override
    public void onCount(int count) {
        this.view.filterIndex = count;
    }

    @Override
    public void onText(String text) {
        this.view.filterType = text;
    }

    @Override
    public void onFlag(boolean flag) {
        // Only onFlag(true) triggers a reload. Count and text are just stored, so they must arrive
        // before the flag to be used by that reload.
        if (flag) {
            this.view.reload();
        }
    }
}
