/*
 * Click listener for UploadPhoto whose onClick does nothing, so clicks on its view have no effect.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
        final UploadPhoto activity;

        NoOpClickListener(UploadPhoto uploadPhoto) {
            activity = uploadPhoto;
        }

        @Override
        public void onClick(View view) {

        }
    }
