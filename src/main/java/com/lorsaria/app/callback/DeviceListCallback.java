/*
 * Handles the device list reply. On return code "0000" it parses data_list as a JSON array,
 * converts it with QposManager.parseDeviceList and stores the result in the user singleton.
 */
package com.lorsaria.app.callback;

import com.alibaba.fastjson.JSON;
import com.lorsaria.common.request.ResultHandler;

import java.util.List;
import java.util.Map;

class DeviceListCallback implements ResultHandler {

    final QposManager activity;

    DeviceListCallback(QposManager activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        if (map != null && map.size() > 0) {
            String returnCode = map.get("return_code").toString();
            if (returnCode.equals("0000")) {
                List list = JSON.parseArray(map.get("data_list").toString());
                // An empty or missing array returns early and leaves any stored list unchanged.
                if (list == null || list.size() == 0) {
                    return;
                }
                activity.userSingleton.setDeviceList(activity.parseDeviceList(list));
            }
        }
    }

}
