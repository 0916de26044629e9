/*
 * As the AddDevices list scrolls, clears the check box on the first or last visible row when that
 * row's position is recorded in pendingDevices but is not the currently selected position,
 * deviceCount.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.widget.AbsListView;
import android.widget.CheckBox;

import com.lorsaria.mpos_individual.R;

import java.util.List;
import java.util.Map;

class DeviceListScrollListener implements AbsListView.OnScrollListener {
    final AddDevices addDevices;

    DeviceListScrollListener(AddDevices addDevices) {
        this.addDevices = addDevices;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each pendingDevices entry stores its list position as a string, so positions are
        // compared as text.
        for (Map map : (List<Map>) this.addDevices.pendingDevices) {
            // 可见首项或末项是记录过的位置但不是当前选中项时，取消勾选
            if ((String.valueOf(firstVisibleItem)).equals(map.get("position").toString()) && firstVisibleItem != this.addDevices.deviceCount) {
                CheckBox cb = (CheckBox) this.addDevices.deviceList.getChildAt(0).findViewById(R.id.check_bind);

                cb.setChecked(false);
            } else if ((String.valueOf(firstVisibleItem + visibleItemCount - 1)).equals(map.get("position").toString()) && (firstVisibleItem + visibleItemCount - 1) != this.addDevices.deviceCount) {
                CheckBox cb = (CheckBox) this.addDevices.deviceList.getChildAt(visibleItemCount - 1).findViewById(R.id.check_bind);

                cb.setChecked(false);
            }
        }
    }
}
