/*
 * On each click, creates a new WheelDialog in the MyDialog style on SelfApply, wires it to
 * applyResultListener and shows it. The dialog is stored in applyDialog, so the activity always
 * refers to the most recent one.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.app.view.WheelDialog;
import com.lorsaria.mpos_individual.R;

class OpenDialogClickListener implements View.OnClickListener {
        final SelfApply activity;

        OpenDialogClickListener(SelfApply selfApply) {
            activity = selfApply;
        }

        @Override
        public void onClick(View view) {
            activity.applyDialog = new WheelDialog(activity, R.style.MyDialog);
            activity.applyDialog.setCallback(activity.applyResultListener);
            activity.applyDialog.show();
        }
    }
