/*
 * Touch handler for the BankPointBackUp tag column that maps the touch's y coordinate to a tag
 * index and asks the screen to scroll there.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaria.common.utils.LogUtils;

class BankPointBackUpTouchListener implements View.OnTouchListener {
    final BankPointBackUp bankPointBackUp;

    BankPointBackUpTouchListener(BankPointBackUp bankPointBackUp) {
        this.bankPointBackUp = bankPointBackUp;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float position = event.getY();
        // index of the touched tag, taking the second child's height as the row height
        float h = this.bankPointBackUp.tagListView.getChildAt(1).getMeasuredHeight();
        // The cast truncates, so y 85 with row height 40 gives index 2; any y in 80 to 119 selects
        // the same tag.
        int offset = (int)(position / h);
        LogUtils.logError("h:" + h + "|y:" + position);
        // Indexes outside the child count do nothing. Returning false lets the view keep handling
        // the touch as usual.
        if (offset >= 0 && offset < this.bankPointBackUp.tagListView.getChildCount()) {
            this.bankPointBackUp.scrollToTag(offset);
        }
        return false;
    }
}
