/*
 * Collects the year, month and day picked in the date dialog into ManageView fields. On onToggle
 * it applies them to the start or end of the range chosen by pickTarget and reloads the summary.
 * onTitle, onHint and onMessage must run before onToggle, because onToggle reads all three values
 * and calls isEmpty on each.
 */
package com.lorsaria.app.view;

import android.text.TextUtils;

import com.lorsaria.common.callback.ResultListener;

class DatePickCallback implements ResultListener {

    final ManageView manageView;

    DatePickCallback(ManageView manageView) {
        this.manageView = manageView;
    }

    @Override
    public void onTitle(String title) {
        manageView.monthValue = title;
    }

    @Override
    public void onHint(String hint) {
        manageView.dayValue = hint;
    }

    @Override
    public void onMessage(String message) {
        manageView.yearValue = message;
    }

    @Override
    public void onToggle(boolean checked) {
        // The three parts are joined as year, month, day, and the joined string is later compared
        // with the other end as a single Long.
        String dateTime = manageView.yearValue + manageView.monthValue + manageView.dayValue;
        if (!manageView.yearValue.isEmpty() && !manageView.monthValue.isEmpty() && !manageView.dayValue
                .isEmpty()) {
            switch (manageView.pickTarget) {
                case 1:
                    manageView.minButton.setText(manageView.yearValue + "-" + manageView
                            .monthValue + "-" + manageView.dayValue);
                    manageView.beginDate = dateTime;
                    if (!TextUtils.isEmpty(manageView.endDate) && !TextUtils.isEmpty(manageView
                            .beginDate)) {
                        // When the start would come after the end, the start button copies the end
                        // button's text and a message dialog with no cancel button says the start
                        // date cannot be later than the end date. beginDate is then set to
                        // endDate.
                        if (Long.valueOf(manageView.beginDate) > Long.valueOf(manageView.endDate)) {
                            //                    判断起始日期不可大于终止日期
                            manageView.minButton.setText(manageView.maxButton.getText());
                            new MessageDialog(manageView.context, false, "起始日期不可大于终止日期！").show();
                            manageView.beginDate = manageView.endDate;
                        }
                    }
                    break;
                case 2:
                    manageView.maxButton.setText(manageView.yearValue + "-" + manageView
                            .monthValue + "-" + manageView.dayValue);
                    manageView.endDate = dateTime;
                    if (!TextUtils.isEmpty(manageView.endDate) && !TextUtils.isEmpty(manageView
                                    .beginDate)) {
                        // This mirrors the start case: an end earlier than the start is replaced
                        // by the start date and the start button's text.
                        if (Long.valueOf(manageView.beginDate) > Long.valueOf(manageView.endDate)) {
                            //                    判断起始日期不可大于终止日期
                            manageView.maxButton.setText(manageView.minButton.getText());
                            new MessageDialog(manageView.context, false, "终止日期不可小于起始日期！").show();
                            manageView.endDate = manageView.beginDate;
                        }
                    }
                    break;
            }
            // The reload runs for every complete pick, even when pickTarget is neither 1 nor 2 and
            // no field changed.
            manageView.loadSummary();
        } else {
            // When any part is empty, the chosen end shows "不限" (no limit). Its date field gets
            // the plain concatenation of the parts, which is empty only when all three parts are
            // empty.
            switch (manageView.pickTarget) {
                case 1:
                    manageView.minButton.setText("不限");
                    manageView.beginDate = manageView.yearValue + manageView.monthValue + manageView
                            .dayValue;
                    manageView.loadSummary();
                    break;
                case 2:
                    manageView.maxButton.setText("不限");
                    manageView.endDate = manageView.yearValue + manageView.monthValue + manageView
                            .dayValue;
                    manageView.loadSummary();
                    break;
            }

        }
    }
}
