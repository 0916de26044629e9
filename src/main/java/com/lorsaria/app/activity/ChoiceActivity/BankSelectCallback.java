/*
 * Receives the steps of a ProgressCallback-driven selection on SelfApply. onStart shows the chosen
 * text in localText, makes localButton's text transparent and calls resetBankPoint. onSuccess
 * stores its string as inCityNo, and onFailure stores its string as inAreaNo.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import com.lorsaria.common.callback.ProgressCallback;
import com.lorsaria.mpos_individual.R;

class BankSelectCallback implements ProgressCallback {
        final SelfApply activity;

        BankSelectCallback(SelfApply selfApply) {
            activity = selfApply;
        }

        @Override
        public void onStart(String s) {
            activity.localButton.setTextColor(activity.getResources().getColor(R.color.transparent));
            activity.localText.setText(s);
            // A bank point picked for an earlier choice is cleared whenever a new choice starts.
            activity.resetBankPoint();
        }

        @Override
        public void onSuccess(String s) {
            activity.inCityNo = s;
        }

        @Override
        public void onFailure(String s) {
            activity.inAreaNo = s;
        }
    }
