/*
 * Dialog button listener for AddBusiness. Whichever button index is pressed, it opens
 * LoginActivity and keeps the intent in the activity's pendingIntent field.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorsaria.app.activity.LoginActivity;

class LoginRedirectDialogListener implements DialogInterface.OnClickListener {
        final AddBusiness activity;

        LoginRedirectDialogListener(AddBusiness addBusiness) {
            activity = addBusiness;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            //返回登陆
            activity.pendingIntent = new Intent(activity, LoginActivity.class);
            activity.startActivity(activity.pendingIntent);//  登陆
        }
    };
