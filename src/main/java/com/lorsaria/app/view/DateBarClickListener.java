/*
 * Dispatches clicks from the date bar's buttons. Each date button opens a fresh date dialog wired
 * to the bar's selection listener, and the search button passes the sort key on to the bar's
 * change listener.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

class DateBarClickListener implements View.OnClickListener {
    final DateShowBar dateShowBar;

    DateBarClickListener(DateShowBar dateShowBar) {
        this.dateShowBar = dateShowBar;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.min_date:
                this.dateShowBar.dateSelector = new TaxisDateDialog(this.dateShowBar.getContext(), R.style.MyDialog);
                this.dateShowBar.dateSelector.setListener(this.dateShowBar.selectListener);
                this.dateShowBar.dateSelector.show();
                // Mode 1 tells the selection listener that the chosen date is stored as
                // begin_date. It is set right after show(), before the user can press any button
                // in the dialog.
                this.dateShowBar.dateMode = 1;
                break;
            case R.id.max_date:
                this.dateShowBar.dateSelector = new TaxisDateDialog(this.dateShowBar.getContext(), R.style.MyDialog);
                this.dateShowBar.dateSelector.setListener(this.dateShowBar.selectListener);
                this.dateShowBar.dateSelector.show();
                // Mode 2 routes the chosen date to end_date.
                this.dateShowBar.dateMode = 2;
                break;
            case R.id.date_search:
                // The sort key is passed through onText before onFlag(true) signals the search, so
                // the receiver already has the key.
                this.dateShowBar.taxisListener.onText(this.dateShowBar.sortKey);
                this.dateShowBar.taxisListener.onFlag(true);
                LogUtils.logInfo(this.dateShowBar.userSingleton.getParamMap().toString());
                break;
            default:
                break;
        }
    }
}
