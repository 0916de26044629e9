/*
 * Click handler on AddBusiness that passes the clicked view to showPhotoChooser, so the ID photo
 * can be picked.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

class ChooseIdPhotoClickListener implements View.OnClickListener {
        final AddBusiness activity;

        ChooseIdPhotoClickListener(AddBusiness addBusiness) {
            activity = addBusiness;
        }

        @Override
        public void onClick(View view) {
            activity.showPhotoChooser(view);
        }
    }
