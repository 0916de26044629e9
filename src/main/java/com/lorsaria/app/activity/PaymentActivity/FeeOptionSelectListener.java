/*
 * Applies the fee option chosen in a dialog to the payment screen's shared state. It reads entry
 * `which` of activity.feeList and sets the second character of mcc to match the rate checkbox. It
 * shows either the rate or the per-transaction amount, and computes mccFee from transAmount, the
 * rate and an optional cap. The fee is then formatted into feeView, the T0 fee is refreshed when
 * the checkbox is on, and feeSelected is set so the confirm button will proceed.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.Map;

class FeeOptionSelectListener implements DialogInterface.OnClickListener {

	final PaymentInfoActivityBackup activity;
	final String[] feeLabels;

	FeeOptionSelectListener(PaymentInfoActivityBackup activity, String[] feeLabels) {
		this.activity = activity;
		this.feeLabels = feeLabels;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// `which` is the dialog item index, so feeLabels and feeList must list the options in the
		// same order.
		activity.mcc = ((Map) activity.feeList.get(which)).get("fee_no").toString();
		// The second character of mcc becomes '0' when the checkbox is checked and '1' otherwise,
		// so "A1BC" becomes "A0BC"; the confirm listener repeats this step.
		if (activity.rateCheckBox.isChecked()) {
			if (activity.mcc.charAt(1) == '1') {
				activity.mcc = activity.mcc.substring(0, 1) + "0" + activity.mcc.substring(2);
			}
		} else {
			if (activity.mcc.charAt(1) == '0') {
				activity.mcc = activity.mcc.substring(0, 1) + "1" + activity.mcc.substring(2);
			}
		}
		// 手续费比例
		activity.feeDiscount = ((Map) activity.feeList.get(which)).get("fee_discount").toString();
		// 手续费
		activity.feeAmount = ((Map) activity.feeList.get(which)).get("fee_amt").toString();
		if (!TextUtils.isEmpty(activity.feeDiscount)) {
			// fee_discount is a percentage, so "0.6" gives a rate of 0.006.
			activity.feeRateValue = Double.valueOf(activity.feeDiscount) * 0.01;
			activity.rateView.setText(activity.feeDiscount + "%");// 扣点比例
		} else {
			activity.rateView.setText("￥" + FormatUtils.formatMoney(((Map) activity.feeList.get(which)).get("fee_amt").toString())
					+ " 每笔");

		}
		activity.payTypeView.setText(feeLabels[which]);
		// With transAmount 1000 and a rate of 0.006 this is 6.0.
		activity.feeAmountValue = activity.transAmount * activity.feeRateValue;// 手续费比例乘以交易金额
		if (((Map) activity.feeList.get(which)).get("whether_max").equals("0")) {
			// 手续费有封顶
			if (((Map) activity.feeList.get(which)).get("fee_count_type").equals("1")) {
				String maxMount = ((Map) activity.feeList.get(which)).get("max_amt").toString();// 最高手续费
				double feeAmountValueT = Double.valueOf(maxMount);
				// Cap example: 6.0 against a max_amt of "5" stores "5", while against "10" it
				// stores "6.0". If no branch below matches, mccFee keeps its earlier value.
				if (activity.feeAmountValue >= feeAmountValueT) {
					activity.mccFee = maxMount;// 手续费（总交易金额*扣率）大于/等于最高手续费
				} else {
					activity.mccFee = String.valueOf(activity.feeAmountValue);
				}
			}
		} else if (((Map) activity.feeList.get(which)).get("whether_max").equals("1")) {
			// 手续费无封顶（没有上限）
			if (((Map) activity.feeList.get(which)).get("fee_count_type").equals("0")) {
				activity.mccFee = ((Map) activity.feeList.get(which)).get("fee_amt").toString();// 手续费为每笔N元。
			} else if (((Map) activity.feeList.get(which)).get("fee_count_type").equals("1")) {
				activity.mccFee = String.valueOf(activity.feeAmountValue);// 手续费为交易金额乘以扣率。
			}
		}
		LogUtils.logDebug("mccf" + activity.mccFee);
		if (!activity.feeDiscount.equals("")) {
			// "#.##" drops trailing zeros, so "6.0" is shown as "6".
			DecimalFormat formator = new DecimalFormat("#.##");
			activity.mccFee = formator.format(Double.valueOf(activity.mccFee));
			activity.feeView.setText("￥" + activity.mccFee);
		} else {
			activity.mccFee = FormatUtils.formatMoney(activity.mccFee);
			activity.feeView.setText("￥" + activity.mccFee);
		}
		if (activity.rateCheckBox.isChecked()) {
			activity.refreshT0Fee();
		}
		activity.feeSelected = true;
	}
}
