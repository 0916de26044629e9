/*
 * Click handler that opens ImageShowActivity for the image at SalesInfoCheck.idCardPath, the same
 * path ImageLoadRunnable downloads, passed as the path extra.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.ImageShowActivity;

class ShowImageClickListener implements View.OnClickListener {
    private final SalesInfoCheck owner;

    ShowImageClickListener(SalesInfoCheck owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.intent = new Intent(owner, ImageShowActivity.class);
        owner.intent.putExtra("path", owner.idCardPath);
        owner.startActivity(owner.intent);
    }
}
