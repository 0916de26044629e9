/*
 * Click handler that closes SalesInfoCheck through BaseApplication.finishActivity, then sets
 * rejectFlag as the activity result and calls finish itself.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;

import com.lorsaria.common.activity.BaseApplication;

class SaveResultClickListener implements View.OnClickListener {
    private final SalesInfoCheck owner;

    SaveResultClickListener(SalesInfoCheck owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.finishActivity(owner, owner.getSupportFragmentManager());
        // setResult comes before finish so the caller still receives rejectFlag.
        owner.setResult(owner.rejectFlag);
        owner.finish();
    }
}
