/*
 * Handles the submit button by settling the fee code and fees, then refusing the payment when the
 * fee exceeds the amount. Otherwise it hands the amount, code, T0 values and fee to QposManager
 * and opens SwipingCard. If no fee was picked, it builds mcc from the first feeList entry and runs
 * applyFee(0); if one was picked, it only re-adjusts the stored mcc to the current settlement
 * text.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorsaria.app.activity.SwipingCard;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.Map;

class SubmitClickListener implements View.OnClickListener {

    final PaymentInfoActivity activity;
    /**
     * Extras from the activity's intent; trans_amount and trans_amount_show are read from them
     * again when the payment is passed on.
     */
    final Bundle extras;

    SubmitClickListener(PaymentInfoActivity paymentActivity, Bundle bundle) {
        activity = paymentActivity;
        extras = bundle;
    }

    @Override
    public void onClick(View view) {

        // the second character of the fee code is '0' for D+0 settlement and '1' otherwise
        if(activity.feeSelected) {
            // Only the settlement digit at index 1 is changed, whatever index 0 holds.
            // mcc needs at least two characters.
            if(activity.feeView.getText().toString().contains("D+0")) {
                activity.mcc = activity.mcc.charAt(1) == '1' ? activity.mcc.substring(0, 1) + "0" + activity.mcc.substring(2) : activity.mcc;
            } else {
                activity.mcc = activity.mcc.charAt(1) == '0' ? activity.mcc.substring(0, 1) + "1" + activity.mcc.substring(2) : activity.mcc;
            }
        } else {
            if(activity.feeView.getText().toString().contains("D+0")) {
                // The same digit rule is applied to the first entry's fee_no; for example, with
                // D+0 shown, "X1YZ" gives mcc "X0YZ".
                activity.mcc = ((Map) activity.feeList.get(0)).get("fee_no").toString().charAt(1) == '1' ? ((Map) activity.feeList.get(0)).get("fee_no").toString().substring(0, 1) + "0" + ((Map) activity.feeList.get(0)).get("fee_no").toString().substring(2) : ((Map) activity.feeList.get(0)).get("fee_no").toString();
            } else {
                activity.mcc = ((Map) activity.feeList.get(0)).get("fee_no").toString().charAt(1) == '0' ? ((Map) activity.feeList.get(0)).get("fee_no").toString().substring(0, 1) + "1" + ((Map) activity.feeList.get(0)).get("fee_no").toString().substring(2) : ((Map) activity.feeList.get(0)).get("fee_no").toString();
            }
            // This computes the fee of the first entry, matching the name initViews shows by
            // default.
            activity.applyFee(0);
        }

        // This runs on every submit, so t0Fee reflects the current transAmount and T0 rate even
        // when no settlement type was picked.
        activity.updateT0Fee();

        LogUtils.logDebug("MCC:" + activity.mcc + " - T0feeSt:" + activity.t0Fee + " - T0rate:" + activity.user.getT0() + " - MCCfeeSt:" + activity.mccFee + " - feeDiscount:" + activity.feeDiscount);

        // mccFee is a rounded string such as "6"; an amount of 5 against it shows the refusal
        // dialog, and nothing is sent.
        if(activity.transAmount < Double.valueOf(activity.mccFee)) {
            MessageDialog mdErr = new MessageDialog(activity, "您本次操作的交易金额不足抵扣手续费，不能进行交易，请选择别的收款类型或取消本次交易！", "温馨提示");
            mdErr.show();
        } else {

            DecimalFormat amountFormat = new DecimalFormat("#0.00");
            // The manager receives the original trans_amount text rather than the parsed double.
            activity.paymentManager.setAmount(extras.getString("trans_amount"));
            activity.paymentManager.setMcc(activity.mcc);

            // The T0 fee and rate are passed only for D+0 settlement; otherwise both are sent as
            // "0".
            if (activity.feeView.getText().toString().contains("D+0")) {
                activity.paymentManager.setT0Fee(activity.t0Fee);
                activity.paymentManager.setT0Rate(activity.user.getT0());
            } else {
                activity.paymentManager.setT0Fee("0");
                activity.paymentManager.setT0Rate("0");
            }

            activity.paymentManager.setPaymentFee(activity.mccFee);

            // An empty fee_discount is sent as the rate "0".
            if(activity.feeDiscount.equals("")) {
                activity.paymentManager.setPaymentRate("0");
            } else {
                activity.paymentManager.setPaymentRate(activity.feeDiscount);
            }

            LogUtils.logDebug("MCC:" + activity.mcc + " - T0feeSt:" + activity.t0Fee + " - T0rate:" + activity.user.getT0() + " - MCCfeeSt:" + activity.mccFee + " - feeDiscount:" + activity.feeDiscount);
            Intent intent = new Intent(activity, SwipingCard.class);
            // SwipingCard receives the display amount, not the raw one, along with trade_type 1.
            intent.putExtra("trans_amount", extras.getString("trans_amount_show"));
            intent.putExtra("trade_type", 1);
            activity.startActivity(intent);
        }
    }
}
