/*
 * Back-button handler for the AddBusiness screen. A click passes the activity and its support
 * fragment manager to BaseApplication.finishActivity, which closes the screen.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

class AddBusinessBackClickListener implements View.OnClickListener {
        final AddBusiness activity;

        AddBusinessBackClickListener(AddBusiness addBusiness) {
            activity = addBusiness;
        }

        @Override
        public void onClick(View view) {
            com.lorsaria.common.activity.BaseApplication.finishActivity(activity,activity.getSupportFragmentManager());

        }
    }
