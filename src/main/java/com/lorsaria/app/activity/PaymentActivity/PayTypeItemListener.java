/*
 * Writes the picked settlement type into the activity's fee view, recomputes the T0 fee and closes
 * the popup; the D+0 check on that text later decides the settlement digit of the fee code.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.view.View;
import android.widget.AdapterView;

class PayTypeItemListener implements AdapterView.OnItemClickListener {

    final PayTypeClickListener owner;
    final String[] feeArr;

    PayTypeItemListener(PayTypeClickListener listener, String[] items) {
        owner = listener;
        feeArr = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.activity.feeView.setText(feeArr[position]);
        owner.activity.updateT0Fee();

        owner.activity.payTypePopup.dismiss();

    }
}
