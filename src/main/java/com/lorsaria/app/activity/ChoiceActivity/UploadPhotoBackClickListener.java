/*
 * Back-button handler for UploadPhoto. A click passes the activity and its support fragment
 * manager to BaseApplication.finishActivity to close the screen.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class UploadPhotoBackClickListener implements View.OnClickListener {
        final UploadPhoto activity;

        UploadPhotoBackClickListener(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onClick(View view) {
            BaseApplication.finishActivity(activity,activity.getSupportFragmentManager());
        }
    }
