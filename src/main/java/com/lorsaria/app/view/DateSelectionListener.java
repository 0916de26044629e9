/*
 * Receives the date chosen in the date dialog and writes it to the date bar's label and to the
 * shared request parameters. The dialog calls onMessage, onTitle and onHint with year, month and
 * day, and these fill minDate, maxDate and searchText. The dialog then calls onToggle(true), which
 * combines the three. The bar's dateMode, set when a date button opened the dialog, decides
 * whether the result becomes begin_date (mode 1) or end_date (mode 2).
 */
package com.lorsaria.app.view;

import com.lorsaria.common.callback.ResultListener;
import com.lorsaria.common.utils.LogUtils;

class DateSelectionListener implements ResultListener {
    final DateShowBar dateShowBar;

    DateSelectionListener(DateShowBar dateShowBar) {
        this.dateShowBar = dateShowBar;
    }

    @Override
    public void onMessage(String message) {
        // Despite the field name, this receives the year; onTitle and onHint supply the month and
        // day.
        this.dateShowBar.minDate = message;
    }

    @Override
    public void onTitle(String title) {
        this.dateShowBar.maxDate = title;
    }

    @Override
    public void onHint(String hint) {
        this.dateShowBar.searchText = hint;
    }

    @Override
    public void onToggle(boolean flag) {
        if (flag) {
            // Empty parts come from the no-limit button's empty strings. In that case the chosen
            // bound is cleared: the label shows "-" and an empty string is stored under the key.
            if (this.dateShowBar.minDate.isEmpty() || this.dateShowBar.maxDate.isEmpty() || this.dateShowBar.searchText.isEmpty()) {
                switch (this.dateShowBar.dateMode) {
                    case 1:
                        this.dateShowBar.minDateView.setText("-");
                        this.dateShowBar.sortOrder = "";
                        // The map is read from the singleton, updated and written back. Later
                        // refresh and paging requests build on that map, so they carry the new
                        // bound.
                        this.dateShowBar.params = this.dateShowBar.userSingleton.getParamMap();
                        this.dateShowBar.params.put("begin_date", this.dateShowBar.sortOrder);
                        this.dateShowBar.userSingleton.setParamMap(this.dateShowBar.params);
                        break;
                    case 2:
                        this.dateShowBar.maxDateView.setText("-");
                        this.dateShowBar.orderBy = "";
                        this.dateShowBar.params = this.dateShowBar.userSingleton.getParamMap();
                        this.dateShowBar.params.put("end_date", this.dateShowBar.orderBy);
                        this.dateShowBar.userSingleton.setParamMap(this.dateShowBar.params);
                        break;
                    default:
                        break;
                }
            } else {
                switch (this.dateShowBar.dateMode) {
                    case 1:
                        // For year Y, month "03" and day "07", the label shows Y/03/07. The stored
                        // value drops the slashes and becomes Y0307.
                        this.dateShowBar.minDateView.setText(this.dateShowBar.minDate + "/" + this.dateShowBar.maxDate + "/" + this.dateShowBar.searchText);
                        this.dateShowBar.sortOrder = this.dateShowBar.minDate + this.dateShowBar.maxDate + this.dateShowBar.searchText;
                        this.dateShowBar.params = this.dateShowBar.userSingleton.getParamMap();
                        this.dateShowBar.params.put("begin_date", this.dateShowBar.sortOrder);
                        this.dateShowBar.userSingleton.setParamMap(this.dateShowBar.params);
                        LogUtils.logInfo(this.dateShowBar.sortOrder);
                        break;
                    case 2:
                        this.dateShowBar.maxDateView.setText(this.dateShowBar.minDate + "/" + this.dateShowBar.maxDate + "/" + this.dateShowBar.searchText);
                        // Same combination as mode 1, but stored in orderBy and sent as end_date.
                        this.dateShowBar.orderBy = this.dateShowBar.minDate + this.dateShowBar.maxDate + this.dateShowBar.searchText;
                        this.dateShowBar.params = this.dateShowBar.userSingleton.getParamMap();
                        this.dateShowBar.params.put("end_date", this.dateShowBar.orderBy);
                        this.dateShowBar.userSingleton.setParamMap(this.dateShowBar.params);
                        LogUtils.logInfo(this.dateShowBar.orderBy);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
