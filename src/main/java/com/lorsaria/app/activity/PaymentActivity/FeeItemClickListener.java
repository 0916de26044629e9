/*
 * Handles a pick in the fee popup by deriving the fee code for the chosen entry and showing its
 * name. It then recomputes the fee and the T0 fee on the activity and closes the popup. Finally it
 * marks a fee as chosen, so the submit handler adjusts this code instead of rebuilding it from the
 * first entry.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class FeeItemClickListener implements AdapterView.OnItemClickListener {

    final PaymentInfoActivity activity;
    final String[] feeArr;

    FeeItemClickListener(PaymentInfoActivity paymentActivity, String[] feeArr2) {
        activity = paymentActivity;
        feeArr = feeArr2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes feeList directly, which works because showFeePopup builds the popup
        // entries in feeList order.
        String code = ((Map) activity.feeList.get(position)).get("fee_no").toString();

        // For example, with D+0 shown, fee_no "A1BC" becomes "A0BC" and "A0BC" stays as is; fee_no
        // needs at least two characters.
        if(activity.feeView.getText().toString().contains("D+0")) {
            activity.mcc = code.charAt(1) == '1' ? code.substring(0, 1) + "0" + code.substring(2) : code;
        } else {
            activity.mcc = code.charAt(1) == '0' ? code.substring(0, 1) + "1" + code.substring(2) : code;
        }

        activity.paymentTypeView.setText(feeArr[position]);
        activity.applyFee(position);

        activity.updateT0Fee();

        activity.feePopup.dismiss();

        activity.feeSelected = true;

    }
}
