/*
 * Handles a tap on a device row's swipe-menu item by asking whether to unbind that terminal. The
 * answer goes to SwipeCancelDeviceConfirmListener with the row position.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lorsaria.app.view.MessageDialog;

class SwipeDeleteDeviceListener implements SwipeMenuListView.OnMenuItemClickListener {
    final Settings settings;

    SwipeDeleteDeviceListener(Settings settings){
        this.settings = settings;
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        MessageDialog mDialog = new MessageDialog(this.settings, true, "是否注销此终端？");
        mDialog.setCallback(new SwipeCancelDeviceConfirmListener(this, position));

        mDialog.show();


        // Returning false lets the swipe menu close after the tap.
        return false;
    }
}
