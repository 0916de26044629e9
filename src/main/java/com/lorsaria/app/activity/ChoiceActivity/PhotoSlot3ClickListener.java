/*
 * Records slot 3 in UploadPhoto's selectedSlot before showing the photo source dialog. Passing
 * true makes a camera capture ask for camerasensortype 2.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

class PhotoSlot3ClickListener implements View.OnClickListener {
        final UploadPhoto activity;

        PhotoSlot3ClickListener(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onClick(View view) {
            activity.selectedSlot = 3;
            activity.showPhotoSourceDialog(view, true);
        }
    }
