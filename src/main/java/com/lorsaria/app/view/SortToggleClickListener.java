/*
 * Shows or hides the transaction view's date bar on each click.
 */
package com.lorsaria.app.view;

import android.view.View;

class SortToggleClickListener implements View.OnClickListener {
    final TransactionView view;

    SortToggleClickListener(TransactionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        if (this.view.dateShowBar.getVisibility() == View.GONE) {
            this.view.dateShowBar.setVisibility(View.VISIBLE);
            // The view's response listener is attached on every show, so the bar's search reports
            // back to this view.
            this.view.dateShowBar.setTaxisChangeListener(this.view.responseListener);
        } else if (this.view.dateShowBar.getVisibility() == View.VISIBLE) {
            this.view.dateShowBar.setVisibility(View.GONE);
        }
    }
}
