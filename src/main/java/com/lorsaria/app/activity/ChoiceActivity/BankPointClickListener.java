/*
 * Opens the BankPoint picker from SelfApply only after a city and a bank have both been chosen,
 * because both codes are passed to the picker as extras.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorsaria.common.utils.ToastUtils;

class BankPointClickListener implements View.OnClickListener {
        final SelfApply activity;

        BankPointClickListener(SelfApply selfApply) {
            activity = selfApply;
        }

        @Override
        public void onClick(View view) {
            // The checks run in order, so a missing inCityNo is reported before a missing bankNo.
            // TextUtils.isEmpty counts both null and an empty string as missing.
            if (TextUtils.isEmpty(activity.inCityNo)) {
                ToastUtils.showToast("请先选择收款行的开户城市");
            } else if (TextUtils.isEmpty(activity.bankNo)) {
                ToastUtils.showToast("请先选择收款行");
            } else {
                activity.intent = new Intent(activity, BankPoint.class);
                activity.intent.putExtra("bank_code", activity.bankNo);
                activity.intent.putExtra("city", activity.inCityNo);
                // Request code 1 keeps this result apart from the BankName pick, which uses code
                // 0.
                activity.startActivityForResult(activity.intent,1);
            }

        }
    }
