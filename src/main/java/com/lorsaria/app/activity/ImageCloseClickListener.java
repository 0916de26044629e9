/*
 * Close button of the image viewer, which removes the activity from ActivityStack and then
 * finishes it.
 */
package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.common.activity.ActivityStack;

class ImageCloseClickListener implements View.OnClickListener {

    final ImageShowActivity activity;

    ImageCloseClickListener(ImageShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityStack.removeActivity(activity);
        activity.finish();
    }
}
