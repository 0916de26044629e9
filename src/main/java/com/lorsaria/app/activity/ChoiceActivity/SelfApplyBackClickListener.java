/*
 * Back-button handler for SelfApply. A click passes the activity and its support fragment manager
 * to BaseApplication.finishActivity to close the screen.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class SelfApplyBackClickListener implements View.OnClickListener {
        final SelfApply activity;

        SelfApplyBackClickListener(SelfApply selfApply) {
            activity = selfApply;
        }

        @Override
        public void onClick(View view) {
            BaseApplication.finishActivity(activity,activity.getSupportFragmentManager());

        }
    }
