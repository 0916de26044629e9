/*
 * Submit handler on SelfApply. It copies every form field into the activity's fields and checks
 * the ID number, then lets validateAndBuildParams decide whether submitApply runs.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.common.utils.IdCardUtils;
import com.lorsaria.mpos_individual.R;

class SubmitClickListener implements View.OnClickListener {
        final SelfApply activity;

        SubmitClickListener(SelfApply selfApply) {
            activity = selfApply;
        }

        @Override
        public void onClick(View view) {
            // All fields are copied before any check, so validateAndBuildParams and submitApply
            // work from this one snapshot of the form.
            activity.managerName = activity.accountNameEdit.getText().toString();
            activity.idCardNo = activity.accountIdEdit.getText().toString();
            activity.bankName = activity.receiveBankText.getText().toString();
            activity.receiptsBankName = activity.openBankText.getText().toString();
            activity.accountNo = activity.localText.getText().toString();
            activity.confirmCardNo = activity.cardNumEdit.getText().toString();
            activity.cardNo = activity.cardNumConfirmEdit.getText().toString();
            activity.agreed = activity.agreeCheck.isChecked();
            boolean isValid = IdCardUtils.isValidIdCard(activity.idCardNo);

            // An invalid ID number clears the field, shows a red hint and returns before the other
            // fields are checked.
            if (!isValid) {
                activity.accountIdEdit.setText("");
                activity.accountIdEdit.setHint("无效身份证号");
                activity.accountIdEdit.setHintTextColor(activity.getBaseContext().getResources().getColor(R.color.transparent_red));
                return;
            }
            // submitApply runs only when validateAndBuildParams returns true.
            if (activity.validateAndBuildParams())
                activity.submitApply();

        }
    }
