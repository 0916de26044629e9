/*
 * Records slot 2 in UploadPhoto's selectedSlot before showing the photo source dialog. Passing
 * false makes a camera capture ask for camerasensortype 1.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

class PhotoSlot2ClickListener implements View.OnClickListener {
        final UploadPhoto activity;

        PhotoSlot2ClickListener(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onClick(View view) {
            activity.selectedSlot = 2;
            activity.showPhotoSourceDialog(view, false);
        }
    }
