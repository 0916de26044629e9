/*
 * Toggles the detail view's date bar between visible and gone on each click.
 */
package com.lorsaria.app.view;

import android.view.View;

class DetailSortToggleListener implements View.OnClickListener {
    final DetailView detailView;

    DetailSortToggleListener(DetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View view) {
        if (this.detailView.dateShowBar.getVisibility() == View.GONE) {
            this.detailView.dateShowBar.setVisibility(View.VISIBLE);
            // The change listener is reattached every time the bar is shown, so the bar's search
            // reports to the detail view's response listener.
            this.detailView.dateShowBar.setTaxisChangeListener(this.detailView.responseListener);
        } else if (this.detailView.dateShowBar.getVisibility() == View.VISIBLE ) {
            this.detailView.dateShowBar.setVisibility(View.GONE);
        }
    }
}
