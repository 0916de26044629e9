/*
 * Handles a tap on a row of the AddDevices Bluetooth list and keeps at most one device in devices.
 * It builds a record from the row's name and position and from deviceMaps' serial_no and
 * pos_address, and records the position in pendingDevices and deviceCount for
 * DeviceListScrollListener. Ticking a row unticks other visible selected rows and leaves only this
 * record in devices; unticking removes this position's record.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DeviceSelectItemClickListener implements AdapterView.OnItemClickListener {
    final AddDevices addDevices;

    DeviceSelectItemClickListener(AddDevices addDevices) {
        this.addDevices = addDevices;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View listView, int position, long id) {
        // getChildAt counts only visible rows, so the adapter position is offset by the first
        // visible position; for example, position 7 with first visible 5 is child 2.
        TextView deviceName = (TextView) this.addDevices.deviceList.getChildAt(position - this.addDevices.deviceList.getFirstVisiblePosition()).findViewById(R.id.tv_bind);
        CheckBox checkBox = (CheckBox) this.addDevices.deviceList.getChildAt(position - this.addDevices.deviceList.getFirstVisiblePosition()).findViewById(R.id.check_bind);

        Map<String, Object> bleObj = new HashMap();
        String strPosition = String.valueOf(position);

        bleObj.put("name", deviceName.getText().toString());
        // 设备位置
        bleObj.put("position", strPosition);
        this.addDevices.deviceInfo = new HashMap();
        // 记录当前选中位置
        this.addDevices.deviceCount = position;

        // The loop runs backward so that removing by index does not skip the next entry; this
        // leaves one pendingDevices entry per position.
        for (int i = this.addDevices.pendingDevices.size() - 1; i >= 0; i--) {
            if (((Map) this.addDevices.pendingDevices.get(i)).get("position").equals(strPosition)) {
                this.addDevices.pendingDevices.remove(i);
            }
        }

        // 设置设备位置
        this.addDevices.deviceInfo.put("position", strPosition);
        // 设置当前设备位置信息
        this.addDevices.pendingDevices.add(this.addDevices.deviceInfo);
        // 获取设备序列号
        bleObj.put("serial_no", ((Map) this.addDevices.deviceMaps.get(position)).get("serial_no"));
        // 获取设备地址
        bleObj.put("pos_address", ((Map) this.addDevices.deviceMaps.get(position)).get("pos_address"));

        LogUtils.logInfo(bleObj.toString());

        List removeItems = new ArrayList();

        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            for (Map map : (List<Map>) this.addDevices.devices) {
                // 如果设备位置不同
                if (!map.get("position").toString().equals(strPosition)) {
                    // For a selected row scrolled out of view, getChildAt gives null and the
                    // exception is swallowed, but that record is still queued for removal.
                    try {
                        removeItems.add(map);
                        CheckBox cb = (CheckBox) parent.getChildAt(Integer.parseInt(map.get("position").toString()) - parent.getFirstVisiblePosition()).findViewById(R.id.check_bind);

                        cb.setChecked(false);
                    } catch (Exception ex) {
                    }
                }
            }
            // Removal happens after the loop, because removing inside the for-each would throw
            // ConcurrentModificationException.
            this.addDevices.devices.removeAll(removeItems);

            this.addDevices.devices.add(bleObj);
        } else {
            checkBox.setChecked(false);

            for (Map map : (List<Map>) this.addDevices.devices) {
                if (map.get("position").toString().equals(strPosition)) {
                    removeItems.add(map);
                }
            }
            this.addDevices.devices.removeAll(removeItems);
        }
    }
}
