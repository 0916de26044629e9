/*
 * Keeps the backup screen's fee code in step with its T0 checkbox. Checking sets the second
 * character of mcc to '0', shows the T0 row and divider, and refreshes the T0 fee. Unchecking sets
 * that character to '1' and hides both views; for example, "A1B" becomes "A0B" when checked.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

class RateCheckListener implements CompoundButton.OnCheckedChangeListener {

    final PaymentInfoActivityBackup activity;

    RateCheckListener(PaymentInfoActivityBackup backupActivity) {
        activity = backupActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if(isChecked) {
            // A null or empty mcc is left as is, while a one-character mcc would throw at
            // charAt(1).
            if(!TextUtils.isEmpty(activity.mcc)) {
                activity.mcc = activity.mcc.charAt(1) == '1' ? activity.mcc.substring(0, 1) + "0" + activity.mcc.substring(2) : activity.mcc;
            }
            activity.rateRow.setVisibility(View.VISIBLE);
            activity.divider.setVisibility(View.VISIBLE);

            activity.refreshT0Fee();

        } else {
            if(!TextUtils.isEmpty(activity.mcc)) {
                activity.mcc = activity.mcc.charAt(1) == '0' ? activity.mcc.substring(0, 1) + "1" + activity.mcc.substring(2) : activity.mcc;
            }

            activity.rateRow.setVisibility(View.GONE);
            activity.divider.setVisibility(View.GONE);
        }
    }
}
