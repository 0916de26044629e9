/*
 * Dialog callback for UploadPhoto that opens LoginActivity when the result is true and does
 * nothing on false. The intent is kept in the activity's shared intent field.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.callback.BooleanCallback;

class LoginOnConfirmCallback implements BooleanCallback {
        final UploadPhoto activity;

        LoginOnConfirmCallback(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onResult(boolean b) {
            if (b) {
                activity.intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(activity.intent);
            }
        }
    }
