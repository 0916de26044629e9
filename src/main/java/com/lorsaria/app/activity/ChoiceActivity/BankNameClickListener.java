/*
 * Opens the BankName picker from SelfApply with request code 0, keeping the intent in the
 * activity's shared intent field. Code 0 keeps this result apart from the BankPoint pick, which
 * uses code 1.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;
import android.view.View;

class BankNameClickListener implements View.OnClickListener {
        final SelfApply activity;

        BankNameClickListener(SelfApply selfApply) {
            activity = selfApply;
        }

        @Override
        public void onClick(View view) {
            activity.intent = new Intent(activity, BankName.class);
            activity.startActivityForResult(activity.intent,0);
        }
    }
