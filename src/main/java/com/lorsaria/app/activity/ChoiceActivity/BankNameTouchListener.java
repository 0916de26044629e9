/*
 * Touch handler for the BankName tag column that turns the vertical touch position into a tag
 * index and scrolls to it.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaria.common.utils.LogUtils;

class BankNameTouchListener implements View.OnTouchListener {
    final BankName bankName;

    BankNameTouchListener(BankName bankName) {
        this.bankName = bankName;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float position = event.getY();
        // index of the touched tag, taking the second child's height as the row height
        float h = this.bankName.tagListView.getChildAt(1).getMeasuredHeight();
        // Truncating division picks the row: with y 130 and h 40 the index is 3, as it is for any
        // y from 120 to 159.
        int offset = (int)(position / h);
        LogUtils.logError("h:" + h + "|y:" + position);
        // Out-of-range indexes are ignored. Returning false leaves the event unconsumed, so the
        // list's own handling still runs.
        if (offset >= 0 && offset < this.bankName.tagListView.getChildCount()) {
            this.bankName.scrollToTag(offset);
        }
        return false;
    }
}
