/*
 * Dispatches taps on SettingActivity's menu rows. Most rows open the generic Settings screen and
 * choose its content by passing a layout id in the "layout" extra. The lock row picks between
 * editing an existing lock and LockSetup by a stored flag, the about row opens About, and the exit
 * row asks for confirmation before LogoutConfirmListener logs out.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.SettingActivities.About;
import com.lorsaria.app.activity.SettingActivities.LockSetup;
import com.lorsaria.app.activity.SettingActivities.Settings;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.mpos_individual.R;

class SettingMenuClickListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingMenuClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The Settings intent is built before the switch so each branch only adds its layout;
        // btn5's else branch, btn16 and btn_exit replace or ignore it, and an unknown id builds it
        // without starting anything.
        activity.intent = new Intent(activity, Settings.class);
        switch (view.getId()) {
            case R.id.btn1:
                activity.intent.putExtra("layout", R.layout.set_device_manage);
                activity.startActivity(activity.intent);
                break;
            case R.id.btn2:
                activity.intent.putExtra("layout", R.layout.set_sales_manage);
                activity.startActivity(activity.intent);
                break;
            case R.id.btn3:
                activity.intent.putExtra("layout", R.layout.set_change_phone);
                activity.startActivity(activity.intent);
                break;
            case R.id.btn4:
                activity.intent.putExtra("layout", R.layout.set_change_password);
                activity.startActivity(activity.intent);
                break;
            case R.id.btn5:
                // LOCK_KEY defaults to false, so with no stored value the user is sent to set up a
                // new lock.
                if (activity.prefs.getBoolean("LOCK_KEY", false)) {

                    activity.intent.putExtra("layout", R.layout.set_edit_lock);
                    activity.startActivity(activity.intent);

                } else {
                    activity.intent = new Intent(activity, LockSetup.class);
                    activity.startActivity(activity.intent);
                }
                break;
            case R.id.btn6:
                activity.intent.putExtra("layout", R.layout.set_intruction);
                activity.startActivity(activity.intent);
                break;
            case R.id.btn16:
                activity.intent = new Intent(activity, About.class);
                activity.startActivity(activity.intent);
                break;
            case R.id.btn7:
                activity.intent.putExtra("layout", R.layout.set_busesinss_info);
                activity.startActivity(activity.intent);
                break;
            case R.id.btn_exit:
                // The dialog is passed into its own callback so the listener can cancel it after
                // logging out.
                final MessageDialog confirm = new MessageDialog(activity, true, "是否退出登录？");
                confirm.setCallback(new LogoutConfirmListener(this, confirm));
                confirm.show();
                break;
        }
    }
}
