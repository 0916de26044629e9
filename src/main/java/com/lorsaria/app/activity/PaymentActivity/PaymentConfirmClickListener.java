/*
 * Confirm button handler. Once a fee option has been chosen, it re-aligns mcc with the rate
 * checkbox and refuses amounts smaller than the fee. Otherwise it loads the amount, mcc, fees and
 * rate into activity.paymentManager and starts SwipingCard.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorsaria.app.activity.SwipingCard;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.utils.LogUtils;

import java.text.DecimalFormat;

class PaymentConfirmClickListener implements View.OnClickListener{
    final PaymentInfoActivityBackup activity;
    final Bundle extras;

    PaymentConfirmClickListener(PaymentInfoActivityBackup activity, Bundle extras){
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void onClick(View arg0) {
        // Clicks do nothing until FeeOptionSelectListener has set feeSelected.
        if(activity.feeSelected){
            if(activity.rateCheckBox.isChecked())
            {
                // The checkbox can change after the fee was picked, so the second character of mcc
                // is set again here: '0' when checked and '1' when not.
                if(activity.mcc.charAt(1)=='1'){
                    activity.mcc = activity.mcc.substring(0, 1) + "0" + activity.mcc.substring(2);
                }
            }

            else if(activity.mcc.charAt(1)=='0'){
                activity.mcc = activity.mcc.substring(0, 1) + "1" + activity.mcc.substring(2);
            }

            // mccFee holds the formatted fee string, such as "6"; a transAmount of 5 would then
            // show the warning dialog and start nothing.
            if(activity.transAmount < Double.valueOf(activity.mccFee)){
                MessageDialog dialog = new MessageDialog(activity, "您本次操作的交易金额不足抵扣手续费，不能进行交易，请选择别的收款类型或取消本次交易！","温馨提示");
                dialog.show();
            }else{
                DecimalFormat formator = new DecimalFormat("#0.00");
                activity.paymentManager.setAmount(extras.getString("trans_amount"));
                activity.paymentManager.setMcc(activity.mcc);
                if(activity.rateCheckBox.isChecked()){
                    activity.paymentManager.setT0Fee( activity.t0Fee);
                    activity.paymentManager.setT0Rate(activity.user.getT0());
                }
                activity.paymentManager.setPaymentFee(activity.mccFee);

                // An empty feeDiscount means a fixed per-transaction fee, so the rate is sent as
                // "0".
                if(activity.feeDiscount.equals(""))
                {
                    activity.paymentManager.setPaymentRate("0");
                }
                else
                {
                    activity.paymentManager.setPaymentRate(activity.feeDiscount);
                }

                LogUtils.logDebug("T0feeSt:" + activity.t0Fee + " - T0rate:" + activity.user.getT0() + " - MCCfeeSt:" + activity.mccFee +" - feeDiscount:"+activity.feeDiscount);
                Intent intent = new Intent(activity, SwipingCard.class);
                // The next screen gets the display amount, while paymentManager received the raw
                // trans_amount.
                intent.putExtra("trans_amount", extras.getString("trans_amount_show"));
                activity.startActivity(intent);
            }
        }
    }
}
