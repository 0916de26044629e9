/*
 * Cancel button of the SwipingCard screen: it shows a MessageDialog in the MyDialog style asking
 * whether to cancel the deal and hands the answer to CancelDealConfirmListener, which reaches the
 * activity through this listener.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.mpos_individual.R;

class SwipingCancelClickListener implements View.OnClickListener {

    final SwipingCard activity;

    SwipingCancelClickListener(SwipingCard activity) {
        this.activity = activity;
    }

    /** Run a confirmation upon clicking */
    @Override
    public void onClick(View v) {
        final MessageDialog confirm = new MessageDialog(activity,
                R.style.MyDialog, true,
                activity.getString(R.string.is_cancel_deal));
        confirm.setCallback(new CancelDealConfirmListener(this));
        confirm.show();
    }
}
