/*
 * Closes the no-more-data dialog when its callback reports a click. A false result leaves the
 * dialog open.
 */
package com.lorsaria.app.view;

import com.lorsaria.common.callback.BooleanCallback;

class LoadMoreDialogCallback implements BooleanCallback {
    final TransactionScrollListener scrollListener;
    final MessageDialog dialog;

    LoadMoreDialogCallback(TransactionScrollListener scrollListener, MessageDialog dialog) {
        this.scrollListener = scrollListener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(boolean isClicked) {
        if (isClicked) {
            dialog.cancel();
        }
    }
}
